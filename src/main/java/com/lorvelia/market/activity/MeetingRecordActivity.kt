package com.lorvelia.market.activity

/**
 * Record and play states use distinct values 0 to 4, so one status value can hold either kind.
 */
private const val STATUS_RECORD_IDLE = 0
private const val STATUS_RECORDING = 1
private const val STATUS_RECORD_PAUSE = 2
private const val STATUS_PLAY_IDLE = 3
private const val STATUS_PLAYING = 4
private const val PAGE_MODE_CREATE = 0//新建页面
private const val PAGE_MODE_CACHE = 1//录音记录
private const val PAGE_MODE_EDIT = 2//编辑页面
private const val FINISH_DEFAULT = 0
private const val FINISH_SAVE_CACHE = 1
private const val FINISH_SAVE_CACHE_AND_WAITING_FOR_COMMIT = 2
private const val FINISH_CLEAR_CACHE = 3
