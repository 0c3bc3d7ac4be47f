/*
 * Adds public datePeriod and dateType fields to MeetingConfigModel, kept separate from those
 * inside its ParamsInfo.
 */
package com.lorvelia.market.model;

/**
 * 样板长期保存的消息，写评价
 */
public class MeetingConfigModelSupport extends MeetingConfigModel {
    public long datePeriod;
    public int dateType;
}
