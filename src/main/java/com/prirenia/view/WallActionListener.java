/*
 * Callback pair for a primary and a secondary action, both taking no arguments.
 */
package com.prirenia.view;

public abstract interface WallActionListener
{
  public abstract void onPrimaryAction();

  public abstract void onSecondaryAction();
}
