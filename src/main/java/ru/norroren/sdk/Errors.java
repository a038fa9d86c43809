/*
 * Turns numeric error codes into Russian user-facing messages and decides which codes call for a
 * fresh transaction id. getUserErrors joins the messages for a list of codes, one per line, and
 * errorNeedsNewTransactionID scans the same kind of list for payment and transaction codes. Both
 * methods read only the static constants declared here. A new code therefore needs a constant plus
 * a case in each method that should know about it. In the shown values, related codes share their
 * leading digits, such as 22xxx for transaction and 31xxx for phone, with the 001 suffix mostly on
 * REQUIRED names and 002 on INVALID names.
 */
package ru.norroren.sdk;

import java.util.List;

public class Errors {

    /**
     * Each constant must stay a distinct compile-time int, because the switch statements below use
     * them as case labels and two equal values would not compile; declaration order is not numeric
     * and does not matter.
     */
    static final int PAYMENT_DATA_REQUIRED = 13001;    //Данные для платежа не указаны
    static final int SMS_CODE_INVALID = 11002;         //Некорректный смс код
    static final int PAYMENT_INVALID = 12002;          //Некорректный платеж
    static final int PAYMENT_ERROR = 12004;            //Ошибка платежа
    static final int PAYMENT_PAYED = 12009;            //Платеж уже оплачен
    static final int TERMINAL_REQUIRED = 21001;        //Не указан идентификатор терминала
    static final int TERMINAL_INVALID = 21002;         //Ошибка идентификатора терминала
    static final int TRANSACTION_REQUIRED = 22001;         //Не указан идентификатор транзакции
    static final int TRANSACTION_INVALID = 22002;          //Ошибка идентификатора транзакции
    static final int TRANSACTION_DUPLICATE = 22003;        //Id транзакции занят
    static final int SESSION_INVALID = 23002;              //Ошибка сессии
    static final int MERCHANT_ACCESS_DENIED = 23005;       //Доступ к терминалу запрещен
    static final int ACCOUNT_INACTIVE = 30002;         //Учетная запись не активна
    static final int LOGIN_INVALID = 30001;            //Неверные данные авторизации
    static final int PHONE_REQUIRED = 31001;            //Не указан номер телефона
    static final int PHONE_DUPLICATE = 31003;           //Номер телефона уже зарегистрирован
    static final int PHONE_INVALID = 31002;             //Ошибка номера телефона
    static final int PASSWORD_CONFIRM_INVALID = 32102;  //Ошибка подтверждения пароля
    static final int PASSWORD_CONFIRM_REQUIRED = 32101; //Пожалуйста, подтвердите пароль
    static final int PASSWORD_NOT_EQUALLY = 32009;      //Пароли не совпадают
    static final int PAN_REQUIRED = 41001;              //Номер карты не указан
    static final int AMOUNT_REQUIRED = 17001;           //Не указана сумма платежа
    static final int AMOUNT_LIMIT= 17002;               //Превышена максимальная сумма платежа
    static final int CARD_REQUIRED = 49001;             //Карта не указана
    static final int CARD_NOT_EXIST = 49004;            //Карта не существует
    static final int CARD_IS_EXIST = 49005;             //Карта уже существует
    static final int BIND_ERROR = 15004;                //Ошибка привязки карты
    static final int INVOICE_TIME_OUT = 51001;          //Время ожидания запроса истекло
    static final int INVOICE_CANCELLED = 51002;         //запрос отменен
    static final int HASH_INVALID = 14002;              //Неверная Hash-сумма
    static final int SMS_CODE_SEND_ERROR = 11104;       //Ошибка отправки СМС кода
    static final int PAN_INVALID = 41002;               //Ошибка номера карты
    static final int EXPIRE_REQUIRED = 42001;           //Срок действия карты не указан
    static final int EXPIRE_INVALID = 42002;            //Ошибка срока действия карты
    static final int CVS_REQUIRED = 43001;              //CVC/CVV2 код не указан
    static final int CVS_INVALID = 43002;               //Ошибка CVC/CVV2 кода
    static final int RECIPIENT_PAN_REQUIRED = 45001;    //Не указана карта получателя
    static final int RECIPIENT_PAN_INVALID = 45002;     //Ошибка номера карты получателя
    static final int BANK_ERROR = 46004;                //Ошибка банка
    static final int PHONE_NOT_EXIST = 31006;           //Номер телефона не существует
    /**
     * UNKNOWN_ERROR has its own fixed message, unlike codes missing from the switch, which fall to
     * the default branch and get the raw number appended.
     */
    static final int UNKNOWN_ERROR = 92004;             //Неизвестная ошибка
    static final int CALLBACK_ERROR = 94004;             //Платеж отклонен
    static final int JSON_ERROR = 93004;                 //Ошибка JSON запроса
    static final int CONNECTION_ERROR = 91004;           //Ошибка соединения



    /**
     * Builds one message with one line per code, in list order, so a duplicate code produces a
     * repeated line. Elements are unboxed to int, so the list must not hold null entries. Example:
     * [11002, 99999] gives "Ошибка СМС Кода", a newline, then "Неизвестная ошибка 99999".
     */
    static String getUserErrors(List<Integer> errors) {
        StringBuilder builder = new StringBuilder();
        // Only the list itself is null-checked; a null or empty list skips the loop and the method
        // returns an empty string.
        if (errors != null)
            for (int error : errors) {
                // Every case appends its fixed text plus a newline and then breaks, so no message
                // falls through into the next one.
                switch (error) {
                    case PAYMENT_DATA_REQUIRED:
                        builder.append("Ошибка передачи данных").append("\n");
                        break;
                    case SMS_CODE_INVALID:
                        builder.append("Ошибка СМС Кода").append("\n");
                        break;
                    // PAYMENT_INVALID and PAYMENT_ERROR print the same text, so the message alone
                    // cannot tell them apart; errorNeedsNewTransactionID treats both alike as
                    // well.
                    case PAYMENT_INVALID:
                        builder.append("Ошибка платежа").append("\n");
                        break;
                    case TERMINAL_REQUIRED:
                        builder.append("Не указан идентификатор терминала").append("\n");
                        break;
                    case TERMINAL_INVALID:
                        builder.append("Ошибка идентификатора терминала").append("\n");
                        break;
                    case TRANSACTION_REQUIRED:
                        builder.append("Не указан идентификатор транзакции").append("\n");
                        break;
                    case TRANSACTION_INVALID:
                        builder.append("Ошибка идентификатора транзакции").append("\n");
                        break;
                    case TRANSACTION_DUPLICATE:
                        builder.append("Транзакция уже существует").append("\n");
                        break;
                    case SESSION_INVALID:
                        builder.append("Ошибка сессии").append("\n");
                        break;
                    case MERCHANT_ACCESS_DENIED:
                        builder.append("Доступ к терминалу запрещен").append("\n");
                        break;
                    case ACCOUNT_INACTIVE:
                        builder.append("Учетная запись не активна").append("\n");
                        break;
                    case LOGIN_INVALID:
                        builder.append("Неверные данные авторизации").append("\n");
                        break;
                    case PHONE_REQUIRED:
                        builder.append("Не указан номер телефона").append("\n");
                        break;
                    case PHONE_INVALID:
                        builder.append("Ошибка номера телефона").append("\n");
                        break;
                    case PHONE_DUPLICATE:
                        builder.append("Номер телефона уже зарегистрирован").append("\n");
                        break;
                    case PHONE_NOT_EXIST:
                        builder.append("Номер телефона не существует").append("\n");
                        break;
                    case PASSWORD_CONFIRM_INVALID:
                        builder.append("Ошибка подтверждения пароля").append("\n");
                        break;
                    case PASSWORD_CONFIRM_REQUIRED:
                        builder.append("Пожалуйста, подтвердите пароль").append("\n");
                        break;
                    case PASSWORD_NOT_EQUALLY:
                        builder.append("Пароли не совпадают").append("\n");
                        break;
                    case PAN_REQUIRED:
                        builder.append("Номер карты не указан").append("\n");
                        break;
                    case PAN_INVALID:
                        builder.append("Ошибка номера карты").append("\n");
                        break;
                    case EXPIRE_REQUIRED:
                        builder.append("Срок действия карты не указан").append("\n");
                        break;
                    case EXPIRE_INVALID:
                        builder.append("Ошибка срока действия карты").append("\n");
                        break;
                    case CVS_REQUIRED:
                        builder.append("CVC/CVV код не указан").append("\n");
                        break;
                    case CVS_INVALID:
                        builder.append("Ошибка CVC/CVV кода").append("\n");
                        break;
                    case RECIPIENT_PAN_REQUIRED:
                        builder.append("Не указана карта получателя").append("\n");
                        break;
                    case RECIPIENT_PAN_INVALID:
                        builder.append("Ошибка номера карты получателя").append("\n");
                        break;
                    case AMOUNT_REQUIRED:
                        builder.append("Не указана сумма платежа").append("\n");
                        break;
                    case AMOUNT_LIMIT:
                        builder.append("Превышена максимальная сумма платежа").append("\n");
                        break;
                    case CARD_REQUIRED:
                        builder.append("Карта не указана").append("\n");
                        break;
                    case CARD_NOT_EXIST:
                        builder.append("Карта не существует").append("\n");
                        break;
                    case CARD_IS_EXIST:
                        builder.append("Карта уже существует").append("\n");
                        break;
                    case BIND_ERROR:
                        builder.append("Ошибка привязки карты").append("\n");
                        break;
                    case BANK_ERROR:
                        builder.append("Ошибка банка").append("\n");
                        break;

                    case PAYMENT_ERROR:
                        builder.append("Ошибка платежа").append("\n");
                        break;
                    case PAYMENT_PAYED:
                        builder.append("Платеж уже оплачен").append("\n");
                        break;
                    case INVOICE_TIME_OUT:
                        builder.append("Время ожидания запроса истекло").append("\n");
                        break;
                    case INVOICE_CANCELLED:
                        builder.append("запрос отменен").append("\n");
                        break;
                    case UNKNOWN_ERROR:
                        builder.append("Неизвестная ошибка").append("\n");
                        break;
                    case CALLBACK_ERROR:
                        builder.append("Платеж отклонен").append("\n");
                        break;
                    case HASH_INVALID:
                        builder.append("Неверная Hash-сумма").append("\n");
                        break;
                    case JSON_ERROR:
                        builder.append("Ошибка JSON запроса").append("\n");
                        break;
                    case CONNECTION_ERROR:
                        builder.append("Ошибка соединения").append("\n");
                        break;
                    case SMS_CODE_SEND_ERROR:
                        builder.append("Ошибка отправки СМС кода").append("\n");
                        break;
                    // A code with no case still yields a line, the generic text followed by a
                    // space and the number, so no code is silently dropped from the message.
                    default:

                        builder.append("Неизвестная ошибка ").append(error).append("\n");
                        break;
                }

            }
        // Trimming removes the newline left after the last entry, so a single code comes back as
        // just its text with no line break.
        return builder.toString().trim();
    }

    /**
     * Returns true as soon as any code matches one of the three payment or three transaction codes
     * listed, and false otherwise, including for an empty list. Unlike getUserErrors it does no
     * null check, so the list must not be null. Example: [11002, 22003] skips 11002, then 22003
     * hits a case and returns true. Norroren3dsActivity passes this result as the
     * errorNeedsNewTransactionID flag of PayEventHandler.onFail.
     */
    static boolean errorNeedsNewTransactionID(List<Integer> errors) {
        for (int error : errors) {
            // The six cases fall through to one shared return; a code with no case matches nothing
            // and the loop moves on to the next code.
            switch (error) {
                case PAYMENT_INVALID:
                case PAYMENT_ERROR:
                case PAYMENT_PAYED:
                case TRANSACTION_REQUIRED:
                case TRANSACTION_INVALID:
                case TRANSACTION_DUPLICATE:
                    return true;
            }
        }

        // Reached only when no code in the list matched any case.
        return false;
    }
}
