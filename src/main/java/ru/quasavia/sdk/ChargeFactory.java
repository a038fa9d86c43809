package ru.quasavia.sdk;

import android.app.Activity;

import ru.quasavia.sdk.view.ChargeTask;

/**
 * Фабрика для производства платежных задач
 */
public class ChargeFactory {

    /**
     * Получить экземпляр ICharge
     *
     * @param activity       активность для которой генерируется экземпляр
     * @param publicId       идентификатор магазина
     * @param accountId      идентификатор плательщика
     * @param invoiceId      номер счета или заказа в вашей системе
     * @param cardCryptogram криптограмма карточных данных
     * @param cardHolderName Имя держателя карты
     * @param amount         сумма: сумма платежа
     * @param currency       валюта: код валюты
     * @param desc           описание: назначение платежа
     * @param termUrl        URL-адрес, на который будет переадресован Пользователь
     *                       в случае 3-D Secure авторизации.
     * @return экземпляр ICharge
     */
    public static ICharge create(Activity activity, String publicId, String accountId,
                                 String invoiceId, String cardCryptogram,
                                 String cardHolderName, double amount, String currency,
                                 String desc, String termUrl) {

        // The task is built with a null listener as its last argument; results go to whatever
        // listener is given to ICharge.run.
        return new ChargeTask(activity, publicId, accountId, invoiceId, cardCryptogram,
                                    cardHolderName, amount, currency, desc, termUrl, null);
    }
}
