/*
 * Holds the upload result for one plan: a success flag, the uploaded URL and the plan id.
 */
package com.lorvelia.market.upload

data class UploadedRecordData(
    var isUploadSuccess: Boolean,
    var url: String, var planId: String, )
