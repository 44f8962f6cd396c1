package com.veldanix.clan.common.payloads

/** Client → Server: requests a clan upgrade. No fields. */
object UpgradeClanPayload : C2SClanPayload
