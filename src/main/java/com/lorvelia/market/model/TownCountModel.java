package com.lorvelia.market.model;

import java.util.List;

/**
 * Customer counts per town of a city (views/customerWorkWeChatApi/queryTownCount).
 */
public class TownCountModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One town: shown on the map as a marker titled with the town's name and its count.
     */
    public static class ListBean extends IMarkerModel {
        private String townName;
        private int count;

        public String getTownName() {
            return townName;
        }

        public int getCount() {
            return count;
        }

        @Override
        public Integer getPlan() {
            return 0;
        }

        @Override
        public String getTitle() {
            return townName == null ? "" : townName;
        }

        @Override
        public String getSubTitle() {
            return String.valueOf(count);
        }

        @Override
        public String getDesc() {
            return townName == null ? "" : townName;
        }

        @Override
        public Integer getMid() {
            return null;
        }
    }
}
