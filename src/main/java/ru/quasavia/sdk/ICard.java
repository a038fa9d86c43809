package ru.quasavia.sdk;

/**
 * Card data abstraction: checks the number, reports the payment system type and builds the
 * cryptogram sent instead of raw card data.
 */
public interface ICard {

    /**
     * Проверить валидность введенного номера карты
     *
     * @return true — номер валидный, false — номер невалидный
     */
    boolean isValidNumber();

    /**
     * Получить тип платежной системы карты
     *
     * @return тип платежной системы
     */
    String getType();

    /**
     * Получить криптограмму карточных данных для проведения транзакции
     *
     * @param publicId идентификатор Public ID в биллинговой системе
     * @return строка с криптограммой карточных данных
     */
    String cardCryptogram(String publicId);

}
