package com.veldanix.mercado.common.payloads
