/*
 * Holds a user's name, branch company, role and organization, all nullable.
 */
package com.lorvelia.market.model

data class UserInfo(var userName: String?, var branchCompanyName: String?, var role: String?, var orgName: String?)
