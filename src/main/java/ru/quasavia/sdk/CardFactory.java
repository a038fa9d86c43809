package ru.quasavia.sdk;

/**
 * Фабрика классов для работы с данными банковской карты
 */
public class CardFactory {

    /**
     * Создать экземпляр класс Card
     *
     * @param number номера карты
     * @return экземпляр класс Card
     */
    public static ICard create(String number) {
        // Only the number is known here, so the expiry date and CVV are passed as null.
        return create(number, null, null);
    }

    /**
     * Создать экземпляр класс ICard
     *
     * @param number  номер карты
     * @param expDate срок действия (месяц и год)
     * @param cvv     защитный код
     * @return экземпляр класс Card
     */
    public static ICard create(String number, String expDate, String cvv) {
        // Every ICard from this factory is a Card.
        return new Card(number, expDate, cvv);
    }
}
