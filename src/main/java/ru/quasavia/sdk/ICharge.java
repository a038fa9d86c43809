package ru.quasavia.sdk;

import ru.quasavia.sdk.view.ChargeTaskListener;

/**
 * Платежная задача
 */
public interface ICharge {

    /**
     * Выполнить платежную задачу
     */
    void run(ChargeTaskListener listener);
}
