// Stand-in for the CM game SDK's event reporting ("infoc") module: it was never set up here, so it holds no reporter and nothing to send.
package com.cm.base.infoc.base;

/** The reporter; a_6 is its set-up context, null until the module is set up, which nothing here does. */
public class c {
    private static final c instance = new c();
    public Object a_6;

    public static c a() {
        return instance;
    }

    /** Sends the cached events (there are none) and says so. */
    public void a(com.cm.base.infoc.b.b done) {
        if (done != null) {
            done.a();
        }
    }

    public void b() {
    }
}
