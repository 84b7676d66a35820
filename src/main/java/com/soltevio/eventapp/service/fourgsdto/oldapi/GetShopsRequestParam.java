/*
 * Paging values, page size and page number, set once by the constructor with no getters or range
 * checks.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

public class GetShopsRequestParam{
    int sizePage;
    int numPage;

    public GetShopsRequestParam(int sizePage, int numPage) {
        this.sizePage = sizePage;
        this.numPage = numPage;
    }
}
