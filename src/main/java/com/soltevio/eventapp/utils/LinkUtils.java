package com.soltevio.eventapp.utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.soltevio.eventapp.service.entity.Link;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * Keeps the links whose rel equals the given value, ignoring case. Null links, links with a null
 * rel, and every link when the value is null, are dropped. The result is a new list, and the input
 * is left unchanged.
 */
public class LinkUtils {

    public static ArrayList<Link> filterLinks(ArrayList<Link> links, final String predicate){
        return Lists.newArrayList(Collections2.filter(links,
                new Predicate<Link>() {

                    @Override
                    public boolean apply(@Nullable Link input) {
                        return (input != null && input.getRel() != null && input.getRel().equalsIgnoreCase(predicate));
                    }
                }));
    }

}
