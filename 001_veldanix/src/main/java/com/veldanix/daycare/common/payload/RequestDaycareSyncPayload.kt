/*
 * A field-less singleton C2SDaycarePayload, so every use is the same object.
 */
package com.veldanix.daycare.common.payload

object RequestDaycareSyncPayload : C2SDaycarePayload
