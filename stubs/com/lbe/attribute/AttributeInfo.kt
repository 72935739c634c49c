// Stand-in for the maker's install-attribution SDK (com.lbe.attribute): the details an attribution records.
package com.lbe.attribute

import org.json.JSONObject

class AttributeInfo(
    @JvmField val deviceId: String,
    @JvmField val channel: String,
    @JvmField val deviceModel: String,
    @JvmField val osVersion: String,
    @JvmField val appVersion: String,
    @JvmField val appName: String,
    @JvmField val packageName: String,
    @JvmField val extras: JSONObject?
)
