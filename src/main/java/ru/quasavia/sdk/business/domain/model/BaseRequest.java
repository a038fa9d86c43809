package ru.quasavia.sdk.business.domain.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Common parent for the JSON request bodies that BillingConnector sends.
 */
@JsonIgnoreProperties(ignoreUnknown = true) //игнорировать поля, которых нет в классе
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL) //исключить из списка свойств класса, свойства с нулевыми значениями
public class BaseRequest {

}
