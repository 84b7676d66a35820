/*
 * One page of merchants; the last-page flag is inherited from pagesDTO.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import com.google.gson.annotations.SerializedName;
import com.soltevio.eventapp.service.entity.Merchant;

import java.util.ArrayList;

public class GetShopsResponse extends pagesDTO {

    /**
     * The annotation names the key content, the same as the field, so renaming the field keeps the
     * JSON key.
     */
    @SerializedName("content")
    private ArrayList<Merchant> content;

    public GetShopsResponse() {
    }

    public ArrayList<Merchant> getContent() {
        return content;
    }

    public void setContent(ArrayList<Merchant> content) {
        this.content = content;
    }
}
