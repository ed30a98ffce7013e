// Stand-in for ru.noties.scrollable: a small working layout whose header scrolls away before the inner list scrolls.
package ru.noties.scrollable;

public interface OnScrollChangedListener {
    void onScrollChanged(int y, int oldY, int maxY);
}
