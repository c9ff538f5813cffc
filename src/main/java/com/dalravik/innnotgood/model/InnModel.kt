/*
 * Defines a Serializable record with all-nullable fields, so one inn entry can pass through Intent
 * extras and be stored in Firebase.
 */
package com.dalravik.innnotgood.model

import java.io.Serializable

class InnModel(
    var time: String? = null,
    var namePerson: String? = null,
    var addressPerson: String? = null,
    var detail: String? = null,
    var searchText: String? = null,
    var key: String? = null,
    var read: Boolean? = null
) : Serializable
