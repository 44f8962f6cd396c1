/*
 * Tags that tell the decoder which client-to-server EV center message follows.
 */
package com.veldanix.evcenter.common.payload

enum class C2SEvType {
  REQUEST_SYNC,
  START,
  WITHDRAW,
  RETRIEVE,
  RESET,
}
