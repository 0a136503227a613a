/*
 * Ties an HttpTask to its AdsApiClient: after HttpTask's own onResponse, the response goes to
 * handleResponse for routing.
 */
package com.telnetec.ads;

final class ResponseCallback extends HttpTask {
  private AdsApiClient client;

  ResponseCallback(AdsApiClient client) {
    super();
    this.client = client;
  }

  @Override
  public final void onResponse(AdsResponse response) {
    super.onResponse(response);
    client.handleResponse(response);
  }
}
