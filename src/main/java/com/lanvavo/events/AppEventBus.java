package com.lanvavo.events;

import com.lanvavo.logging.AppLog;
import com.lanvavo.protocol.ClientAPIProtos;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;
import com.google.inject.Singleton;

/**
 * The program's one event bus. Events are delivered to the registered @Subscribe methods in the
 * posting thread; a subscriber's exception is logged and does not reach the poster.
 */
@Singleton
public class AppEventBus {

  /**
   * Replaces Guava's default handler; a failing subscriber does not stop the event reaching the
   * others.
   */
  private final EventBus eventBus = new EventBus(new SubscriberExceptionHandler() {
    @Override
    public void handleException(Throwable exception, SubscriberExceptionContext context) {
      AppLog.error("Error in event subscriber " + context.getSubscriberMethod(), exception);
    }
  });

  public void register(Object subscriber) {
    eventBus.register(subscriber);
  }

  public void post(Object event) {
    eventBus.post(event);
  }

  public void postBackupFinished() {
    // The default instance carries no fields; subscribers match on its type.
    post(ClientAPIProtos.BackupFinishedEvent.getDefaultInstance());
  }
}
