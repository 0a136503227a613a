package com.telnetec.ads.adview;

import com.telnetec.ads.AdsApiClient;
import com.telnetec.ads.AdsResponse;

/**
 * Statistics callback that adds nothing to the base response handling.
 */
class AdTelneTecManager$2 extends AdsApiClient {
    AdTelneTecManager$2() {
    }

    @Override
    public void responseReportStatisData(AdsResponse res) {
        super.responseReportStatisData(res);
    }
}
