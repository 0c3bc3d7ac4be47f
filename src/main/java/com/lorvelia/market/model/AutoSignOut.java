/*
 * Holds only a public list of plan id strings, with no accessors.
 */
package com.lorvelia.market.model;

import java.util.List;

/**
 * @Description:自动签退
 */
public class AutoSignOut {

    public List<String> planIds;
}
