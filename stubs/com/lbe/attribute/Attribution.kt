// Stand-in for the maker's install-attribution SDK (com.lbe.attribute): an install's attribution.
package com.lbe.attribute

class Attribution(@JvmField val mediaSource: String?)
