/*
 * Static helpers that each wrap a single platform or library call: they build java.nio.file
 * exceptions, read the completion state of RxJava's stage observers and subscribers, or create a
 * notification style. Three methods have empty bodies and do nothing. No state is shared, so the
 * helpers can be called in any order.
 */
package com.tencent.open.apimodel;

import android.app.Notification;

import io.reactivex.rxjava3.internal.jdk8.FlowableFirstStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.FlowableLastStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.FlowableSingleStageSubscriber;
import io.reactivex.rxjava3.internal.jdk8.ObservableFirstStageObserver;
import io.reactivex.rxjava3.internal.jdk8.ObservableLastStageObserver;
import io.reactivex.rxjava3.internal.jdk8.ObservableSingleStageObserver;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

public final /* synthetic */ class c$$ExternalSyntheticApiModelOutline0 {
    /**
     * The single-argument exception constructor leaves the other-file and reason parts unset, so
     * the message shows only the file.
     */
    public static /* synthetic */ FileSystemException m(String file) {
        return new FileSystemException(file);
    }

    /**
     * All three strings are passed through unchanged, and the exception accepts null for any of
     * them.
     */
    public static /* synthetic */ FileSystemException m(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    /**
     * Signals a file-system cycle found at the given path, such as a symbolic-link loop met while
     * walking a tree.
     */
    public static /* synthetic */ FileSystemLoopException m_4(String file) {
        return new FileSystemLoopException(file);
    }

    /**
     * Each isDone overload only reports whether the stage has finished and never blocks or changes
     * it.
     */
    public static /* synthetic */ boolean m(ObservableFirstStageObserver observableFirstStageObserver) {
        return observableFirstStageObserver.isDone();
    }

    public static /* synthetic */ boolean m(ObservableLastStageObserver observableLastStageObserver) {
        return observableLastStageObserver.isDone();
    }

    public static /* synthetic */ boolean m(ObservableSingleStageObserver observableSingleStageObserver) {
        return observableSingleStageObserver.isDone();
    }

    public static /* synthetic */ boolean m(FlowableFirstStageSubscriber flowableFirstStageSubscriber) {
        return flowableFirstStageSubscriber.isDone();
    }

    public static /* synthetic */ boolean m(FlowableLastStageSubscriber flowableLastStageSubscriber) {
        return flowableLastStageSubscriber.isDone();
    }

    public static /* synthetic */ boolean m(FlowableSingleStageSubscriber flowableSingleStageSubscriber) {
        return flowableSingleStageSubscriber.isDone();
    }

    /**
     * These three methods have empty bodies and return immediately.
     */
    public static /* synthetic */ void m_6() {
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$2() {
    }

    /**
     * Like the three-argument FileSystemException helper above, but it builds the subtype for a
     * path that does not exist.
     */
    public static /* synthetic */ NoSuchFileException m_5(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }

    /**
     * Each call returns a new style instance, which is available from Android API level 24.
     */
    public static /* synthetic */ Notification.DecoratedCustomViewStyle m() {
        return new Notification.DecoratedCustomViewStyle();
    }
}
