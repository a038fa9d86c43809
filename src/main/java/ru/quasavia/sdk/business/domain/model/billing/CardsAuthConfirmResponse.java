package ru.quasavia.sdk.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

/**
 * Ответ на подтверждение 3-D Secure
 */
@JsonIgnoreProperties(ignoreUnknown = true) //игнорировать поля, которых нет в классе
public class CardsAuthConfirmResponse extends BaseResponse {
}
