/*
 * API response wrapper whose data payload is an OrderBundle.
 */
package app.model3;

import api.ApiResponse;

public class OrderDetailsResponse extends ApiResponse {
  private OrderBundle data;

  public OrderBundle getData() {
    return data;
  }
}
