/*
 * Callback with no arguments whose isFinish reports that a countdown has ended.
 */
package com.ralvivex.interfaces;

public interface OnTimeCountListener {
  void isFinish();
}
