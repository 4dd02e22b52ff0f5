/*
 * Callback through which an implementer receives a current position as an int.
 */
package com.sollelia.app.data;

public interface CurentPositionVPager {
  void getcurentPosition(int position);
}
