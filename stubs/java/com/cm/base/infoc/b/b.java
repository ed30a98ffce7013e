// Stand-in for the CM game SDK's event reporting ("infoc") module: it was never set up here, so it holds no reporter and nothing to send.
package com.cm.base.infoc.b;

/** Told when the cached events have been sent. */
public interface b {
    void a();
}
