// Stand-in for ru.noties.scrollable: a small working layout whose header scrolls away before the inner list scrolls.
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}
