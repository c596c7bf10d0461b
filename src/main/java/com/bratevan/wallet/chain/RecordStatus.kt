package com.bratevan.wallet.chain

// 전송 레코드 상태(성공·실패·펜딩).
enum class RecordStatus { SUCCESS, FAILED, PENDING }
