/*
 * A process-wide event bus. Posts from several threads are serialized, and subscribers only get
 * events posted after they subscribe, filtered by class.
 */
package com.github.dalsania.tingshu.widget

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

object RxBus {
    private val bus = PublishProcessor.create<Any>().toSerialized()

    fun post(event: Any) = bus.onNext(event)

    fun <T> toFlowable(clazz: Class<T>): Flowable<T> = bus.ofType(clazz)
}
