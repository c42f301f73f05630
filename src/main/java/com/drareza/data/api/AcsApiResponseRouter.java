/*
 * Adapts AcsApiService's static parse methods to a single invoke(Object) callback. Each router
 * instance is fixed to one parser by the selector given at construction, and invoke passes the
 * stored service along with the response.
 */
package com.drareza.data.api;

import H3.k_2;

import com.drareza.network.ApiResponse;

// Routes an ApiResponse to one of AcsApiService's parsers, chosen by selector.
public final class AcsApiResponseRouter implements k_2 {
    public final int selector;
    public final AcsApiService service;

    public AcsApiResponseRouter(AcsApiService acsApiService, int selector) {
        this.selector = selector;
        this.service = acsApiService;
    }

    @Override
    public final Object invoke(Object response) {
        switch (this.selector) {
            case 0:
                return AcsApiService.parseConfigResponse(this.service, (ApiResponse) response);
            case 1:
                return AcsApiService.parseHeartbeatResponse(this.service, (ApiResponse) response);
            case 2:
                return AcsApiService.parseStreamErrorLogsResponse(this.service, (ApiResponse) response);
            case 3:
                return AcsApiService.parseLogsResponse(this.service, (ApiResponse) response);
            // Any selector outside 0 to 3, such as 4, 9 or -1, falls through to the crash-report
            // parser.
            default:
                return AcsApiService.parseCrashReportResponse(this.service, (ApiResponse) response);
        }
    }
}
