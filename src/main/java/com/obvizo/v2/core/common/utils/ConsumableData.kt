package com.obvizo.v2.core.common.utils

import java.util.Calendar

/**
 * This class can contain data and can expire after a certain time. It can only be consumed once, the data it contains is removed after consumption
 */
class ConsumableData<T> (data: T?, expirationTimeStamp: Long) {
	/**
	 * Set to null after the first consumeData call, whether or not the data had expired.
	 */
	private var data: T? = null
	private var expirationTimeStamp = -1L
	/**
	 * Creation time in milliseconds, captured in init, from which expiry is measured.
	 */
	private var timeStamp = -1L

	init {
		this.data = data
		this.expirationTimeStamp = expirationTimeStamp

		val futureDate = Calendar .getInstance()
		timeStamp = futureDate.timeInMillis
	}

	/**
	 * Return data it contains and deleting it from this container. If data is expired. Return null
	 */
	fun consumeData(): T? {
		// An empty container or already consumed data gives null without any time check.
		return if (data != null) {
			val returnedData = if (isDataValidToConsume()) {
								   data
							   } else {
								   null
							   }
			data = null
			returnedData
		} else {
			null
		}
	}

	/**
	 * Check if data is not expired
	 */
	private fun isDataValidToConsume() : Boolean {
		val futureDate = Calendar .getInstance()
		// Strict comparison: data created at 1000 ms with expirationTimeStamp 500 is valid until
		// 1499 ms and expired at 1500. A value of 0 or less makes data never valid.
		return (futureDate.timeInMillis - timeStamp < expirationTimeStamp)
	}

}
