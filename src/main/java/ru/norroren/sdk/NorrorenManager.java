/*
 * Drives an in-app card payment form through one shared instance. Static calls set the keys,
 * logger, event handler and server type, and fluent setters supply the purchase data. executeFrame
 * inflates the form into the display layout, wires every listener and starts in START. The main
 * button validates the fields, and nextStep sends a payment request whose shared response handler
 * switches frames or opens a 3DS screen. A lookup by phone can find a saved card, which masks the
 * card fields with asterisks, and the text watchers drop that card when a masked field or the
 * phone is edited. The view methods read fields that executeFrame assigns, so it must run first.
 */
package ru.norroren.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Класс - посредник между SDK и пользователем
 */
public class NorrorenManager implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * cardExistsCheck stops once tryCount reaches this value, so with 2 a failing lookup is sent
	 * at most twice (tries 0 and 1).
	 */
	private static final int CHECK_CARD_MAX_TRY_COUNT = 2;
	/**
	 * Created eagerly and returned by get(); all form state lives in this one object, so only one
	 * form can be driven at a time.
	 */
	private static final NorrorenManager INSTANCE = new NorrorenManager();
	private static String apiKey;
	/**
	 * Replaced by init; nextStep passes it with the price to Utils.generateHashSum for each
	 * first-step payment request.
	 */
	private static String secretKey = ""; // secret key
	private static Logger logger = null;
	/**
	 * executeFrame reads this to choose serviceHost, so a change takes effect only on the next
	 * executeFrame.
	 */
	private static ServerType serverType = ServerType.DEBUG;
	/**
	 * May be null; every call site in this class checks for null before notifying it.
	 */
	static PayEventHandler eventHandler;

	public enum ServerType {
		DEBUG, // тестовый сервер
		RELEASE // рабочий сервер
	}

	public enum FormStyle {
		EMBEDDED, STANDALONE
	}

	/**
	 * Состояние отображения
	 */
	enum States {
		/**
		 * setFrame changes the views only for START, CODE and SUCCESS; FAILURE is laid out by
		 * showError, and RETRY is only tested in onClick and onBackPressed.
		 */
		START, CODE, SUCCESS, FAILURE, RETRY
	}

	private Context mContext;
	/**
	 * Digits only: the trailing digits of a saved card while userHasCard is true, otherwise
	 * whatever digits are typed into the card field.
	 */
	private String cardValue;
	/**
	 * Digits-only phone used by the card lookup and the payment request; nextStep re-reads it from
	 * the field unless a fixed phone was given.
	 */
	private String phoneValue;
	/**
	 * Fixed phone from setPhone; when non-null, executeFrame copies it into the field, disables
	 * the field and starts the card lookup.
	 */
	private String phone = null;
	private ViewGroup displayLayout;
	private View inflatedForm;
	private ScrollView contentScroll;

	private String fullDescription;
	private String userDescription;
	private float price;
	private String transactionID;
	private String email;
	private FormStyle style = FormStyle.EMBEDDED;
	/**
	 * Overwritten in executeFrame from system properties; getApi builds its adapter against this
	 * value.
	 */
	private String serviceHost = "https://testgate.norroren.ru";
	/**
	 * Frame that "Назад" or the back key returns to; showError and setFrame both write it.
	 */
	private States prevFrame = null;
	private States currentFrame;
	/**
	 * Set by closeFrame so that its teardown runs once per executeFrame; executeFrame clears it
	 * again.
	 */
	private boolean closedFrame;
	/**
	 * Cached Retrofit proxy; executeFrame sets it to null so the next getApi picks up a changed
	 * host.
	 */
	private NorrorenApi norrorenApi = null;
	/**
	 * True when the server lookup found a saved card; validation then skips the card fields and
	 * nextStep omits the card data from the request.
	 */
	private boolean userHasCard = false;
	/**
	 * While true, every text watcher ignores changes, so re-attaching the form in resumeFrame does
	 * not look like a user edit of the masked fields.
	 */
	private boolean isRestoringHasCard = false;

	private LinearLayout errorLinearLayout;
	private LinearLayout successLinearLayout;
	private LinearLayout mainLinearLayout;
	private LinearLayout codeLinearLayout;
	private LinearLayout findedCardLinearLayout;
	private LinearLayout retryLinearLayout;
	private MaskedEditText cardEditText;
	private MaskedEditText expireEditText;
	private MaskedEditText cvvEditText;
	private MaskedEditText phoneEditText;
	private EditText codeEditText;
	private TextView mainButton;
	private TextView tvInvoice;
	private ImageView cardImageView;

	private FrameLayout loadingFrameLayout;

	// PAN в формате: ************2275
	private static final java.util.regex.Pattern CLEAR_PATTERN = java.util.regex.Pattern
			.compile("^\\*{12}\\S{4}");

	/**
	 * Private so that the only instance is the one returned by get().
	 */
	private NorrorenManager() {

	}

	/**
	 * Возвращает singleton-обект данного класса
	 * 
	 * @return NorrorenManager
	 */
	public static NorrorenManager get() {
		return INSTANCE;
	}

	/**
	 * Инициализация. Необходимо вызвать перед началом использования
	 * 
	 * @param apiKey
	 *            Api Key
	 * @param secretKey
	 *            SecretKey
	 */
	public static void init(String apiKey, String secretKey) {
		// Call before executeFrame: apiKey goes into every request and secretKey into the payment
		// hash.
		NorrorenManager.apiKey = apiKey;
		NorrorenManager.secretKey = secretKey;
	}

	/**
	 * Устанавливает logger для отладки
	 * 
	 * @param loggerIn
	 *            Logger
	 */
	public static void setLogger(Logger loggerIn) {
		logger = loggerIn;
	}

	/**
	 * Устанавливает EventHandler для перехвата событий
	 * 
	 * @param handler
	 *            PayEventHandler
	 */
	public static void setEventHandler(PayEventHandler handler) {
		eventHandler = handler;
	}

	/**
	 * Устанавливает тип сервера
	 * 
	 * @param serverTypeIn
	 *            ServerType
	 */
	public static void setServerType(ServerType serverTypeIn) {
		NorrorenManager.serverType = serverTypeIn;
	}

	/**
	 * Возвращает текущий тип сервера
	 * 
	 * @return ServerType
	 */
	public static ServerType getServerType() {
		return serverType;
	}

	/**
	 * Устанавливает цену покупки
	 * 
	 * @param price
	 *            цена
	 * @return NorrorenManager
	 */
	public NorrorenManager setPrice(float price) {
		this.price = price;
		return this;
	}

	/**
	 * Устанавливает индентификатор транзакции
	 * 
	 * @param transactionID
	 *            индентификатор транзакции
	 * @return NorrorenManager
	 */
	public NorrorenManager setTransactionID(String transactionID) {
		this.transactionID = transactionID;
		return this;
	}

	/**
	 * Устанавлвает человекочитаемое описание товара для пользователя
	 * 
	 * @param userDescription
	 *            описание товара
	 * @return NorrorenManager
	 */
	public NorrorenManager setUserDescription(String userDescription) {
		this.userDescription = userDescription;
		return this;
	}

	/**
	 * Устанавливает полное описание покупки. Не отображается пользователю.
	 * Используется платежной системой Norroren
	 * 
	 * @param fullDescription
	 *            полное описание
	 * @return NorrorenManager
	 */
	public NorrorenManager setFullDescription(String fullDescription) {
		this.fullDescription = fullDescription;
		return this;
	}


	/**
	 * Устанавливает почтовый адрес пользователя совершающего покупку. Не
	 * отображается пользователю. Используется платежной системой Norroren
	 * 
	 * @param email
	 *            почта
	 * @return NorrorenManager
	 */
	public NorrorenManager setEmail(String email) {
		this.email = email;
		return this;
	}

	/**
	 * Устанавливает стиль отображения формы
	 * 
	 * @param style
	 *            стиль отображения формы
	 * @return NorrorenManager
	 */
	public NorrorenManager setStyle(FormStyle style) {
		this.style = style;
		return this;
	}

	/**
	 * Возвращает стиль отображения формы
	 * 
	 * @return FormStyle стиль отображения формы
	 */
	public FormStyle getStyle() {
		return style;
	}

	/**
	 * Устанавливает вьюху, в которой будет отображаться форма
	 * 
	 * @param displayLayout
	 *            вьюха в которой будет отображаться форма
	 * @return NorrorenManager
	 */
	public NorrorenManager setDisplayLayout(ViewGroup displayLayout) {
		// Must be set before executeFrame, which takes mContext from this view's context and adds
		// the form to it.
		this.displayLayout = displayLayout;
		return this;
	}

	/**
	 * Устанавливает телефон. При этом поле телефон
	 * запрещается(disabled="true") редактировать потому что установлен
	 * фикисрованное(в аргументе метода) значении
	 * 
	 * @param phone
	 *            Номер телефона
	 * @return NorrorenManager
	 */
	public NorrorenManager setPhone(String phone) {
		// Applied only inside executeFrame, so it must be called before that to take effect.
		this.phone = phone;
		return this;
	}

	/**
	 * Устанавливает текст в поле ввода телефона
	 * 
	 * @param phoneText
	 *            Номер телефона
	 */
	public void setPhoneText(String phoneText) {
		// Needs a form built by executeFrame; the change passes through PhoneNumberTextWatcher,
		// which drops any saved card.
		phoneEditText.setText(phoneText);
	}


	/**
	 * Проверяет состояние интернет соединения
	 * 
	 * @return true если интернет-соединение имеется
	 */
	private boolean hasConnection() {
		final ConnectivityManager conMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = conMgr
				.getActiveNetworkInfo();
		// Counts a network that is still connecting as available; no active network at all gives
		// false.
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}


	/**
	 * Обработчик нажатий
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// action in loaded frame
		if (id == R.id.mainButton) {
			// The main button's meaning follows currentFrame: START validates all fields, CODE
			// validates the SMS code, FAILURE returns to the frame recorded by showError, RETRY
			// resumes the transaction, and any other frame (SUCCESS) closes the form.
			switch (currentFrame) {
			case START:
				if (validateCardPhone()) {
					nextStep();
				}
				break;
			case CODE:
				if (validateCode()) {
					nextStep();
				}
				break;
			case FAILURE:
				// The code field is cleared so that a return to the CODE frame starts with an
				// empty code.
				codeEditText.setText("");
				setFrame(prevFrame);
				break;
			case RETRY:
				resumeTransaction();
				break;
			default:
				closeFrame();
				break;
			}
		} else if (id == R.id.ivCamera) {
			// The overlay stays visible until showLoading(false) is called; this branch never
			// hides it.
			showLoading(true);
			Intent intent = new Intent(mContext, ScanActivity.class);
			// mContext is the display layout's context, which need not be an Activity, and Android
			// requires NEW_TASK when an activity is started from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else if (id == R.id.closeImageView) {
			closeFrame();
		} else if (id == R.id.tvInvoice) {
			Intent invoiceIntent = new Intent(Intent.ACTION_VIEW);
			// The URL carries the Base64-encoded transaction id built by getInvoiceUrl.
			invoiceIntent.setData(Uri.parse(getInvoiceUrl()));
			invoiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(invoiceIntent);
		} else if (id == R.id.ivPhoneInfo) {
			// A long toast whose whole content is the info_toast layout, explaining the phone
			// field.
			Toast toast = new Toast(mContext);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(LayoutInflater.from(mContext).inflate(R.layout.info_toast, null));
			toast.show();
		}
	}

	/**
	 * ПроверкаMM/YY на корректность
	 * 
	 * @param m
	 *            месяц
	 * @param y
	 *            год
	 * @return true если эта дата не прошла
	 */
	private boolean checkExpireDate(int m, int y) {
		// y is a two-digit year compared with the current year minus 2000. The card stays valid
		// through the end of its month because Calendar.MONTH is zero-based: in June (MONTH 5) a
		// card ending in month 06 of this year passes since 5 > 5 is false, while month 05 fails.
		// Any later year passes and any earlier year fails.
		boolean result = true;
		Calendar c = Calendar.getInstance();
		int cy = c.get(Calendar.YEAR) - 2000;
		if (cy >= y) {
			if (cy == y) {
				if (c.get(Calendar.MONTH) > m - 1) {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Устанавливает поля ввода
	 */
	private void changeCardEditsViewState() {
		// Acts only when none of the three card fields holds a digit, so digits the user typed are
		// never overwritten.
		if (cardEditText.getText().toString().replaceAll("[^\\d]", "").length() == 0
				&& expireEditText.getText().toString().replaceAll("[^\\d]", "").length() == 0
				&& cvvEditText.getText().toString().replaceAll("[^\\d]", "").length() == 0) {
			if (userHasCard) {
				// A green background marks a card found by the phone lookup.
				findedCardLinearLayout.setBackgroundResource(R.drawable.bg_edittext_green);
			} else {
				findedCardLinearLayout.setBackgroundResource(R.drawable.bg_edittext);
			}


			if (userHasCard) {
				cardEditText.setError(null);
				// The allowed characters are widened so the asterisk mask can be written into the
				// masked fields; clearCardFields restores digits-only input.
				cardEditText.setAllowedChars("*1234567890");
				// With cardValue "2275" this writes "************2275", the form CLEAR_PATTERN
				// expects.
				cardEditText.setText("************" + cardValue);

				expireEditText.setError(null);
				expireEditText.setAllowedChars("*");
				expireEditText.setText("****");

				cvvEditText.setError(null);
				cvvEditText.setAllowedChars("*");
				cvvEditText.setText("***");
			} else {
				clearCardFields();
			}
		}
	}

	private void cardExistsCheck() {
		// Starts the lookup at try 0 of CHECK_CARD_MAX_TRY_COUNT.
		cardExistsCheck(0);
	}

	/**
	 * Проверка наличия в БД карты по телефону
	 *
	 * @param tryCount кол-во попыток проверки карты
	 */
	private void cardExistsCheck(final int tryCount) {
        if (tryCount >= CHECK_CARD_MAX_TRY_COUNT) {
            log(Log.DEBUG, String.format("getCard max try count (%s) exceed", CHECK_CARD_MAX_TRY_COUNT));
            return;
        }
        log(Log.DEBUG, String.format("calling getCard for %s", phoneValue));
        // Looks up a saved card by apiKey and phoneValue; the success path updates the masking,
        // and the failure path retries with a higher tryCount.
        getApi().checkUser(new CheckUserRequest(apiKey, phoneValue), new Callback<CheckUserResponse>() {
            @Override
            public void success(CheckUserResponse checkUserResponse, Response response) {
                // Reset first, so an answer with result false or an empty pan clears a card found
                // earlier.
                userHasCard = false;
                if (checkUserResponse.result && !TextUtils.isEmpty(checkUserResponse.pan)) {
                    // Non-digits are stripped, so "************2275" leaves "2275"; if no digits
                    // remain, no card is recorded.
                    String pan = checkUserResponse.pan.replaceAll("[^\\d]", "");
                    if (!TextUtils.isEmpty(pan)) {
                        userHasCard = true;
                        cardValue = pan;
                    }
                }
                log(Log.DEBUG, userHasCard ? String.format("getCard: card found (*%s)", cardValue) : "getCard: no card found");
                // Re-applies the masks, or clears the fields when no card was found; this does
                // nothing if the user has already typed card digits.
                changeCardEditsViewState();
            }

            @Override
            public void failure(RetrofitError error) {
                log(Log.WARN,
                        "getCard: failed" +
                                (error.getResponse() == null ? "" : String.format(" with code %s", error.getResponse().getStatus())));
                // inflatedForm is null after closeFrame, so the background is changed only while a
                // form is attached.
                if (inflatedForm != null) {
                    findedCardLinearLayout.setBackgroundResource(R.drawable.bg_edittext);
                }
                userHasCard = false;
                changeCardEditsViewState();
                // следующая попытка
                log(Log.DEBUG, String.format("getCard retrying: %s", tryCount + 1));
                // Retries only on failure: the call made with tryCount 1 is the last one, because
                // the next call sees 2 and returns.
                cardExistsCheck(tryCount + 1);
            }
        });
    }

	/**
	 * Обработчик фокуса на вью.
	 */
	@Override
	public void onFocusChange(View view, boolean focus) {
		// When the phone field loses focus, the lookup runs only if no card is already saved, the
		// phone has exactly 11 digits and all three card fields are empty.
		if (view.getId() == R.id.phoneEditText) {
			if (!focus && phoneEditText != null) {
				phoneValue = phoneEditText.getText().toString().replaceAll("[^\\d]", "");
				if (!userHasCard && phoneValue.length() == 11 && cardEditText.getText().length() == 0
						&& expireEditText.getText().length() == 0
						&& cvvEditText.getText().length() == 0) {
					cardExistsCheck();
				}
			}
		} else {
			// A focus change on any other field re-applies the mask state through
			// changeCardEditsViewState.
			changeCardEditsViewState();
		}
	}

	private void clearCardFields() {
		// Allowed characters are reset to digits before each field is emptied, undoing the masking
		// done in changeCardEditsViewState.
		cardEditText.setAllowedChars("1234567890");
		cardEditText.setText("");
		expireEditText.setAllowedChars("1234567890");
		expireEditText.setText("");
		cvvEditText.setAllowedChars("1234567890");
		cvvEditText.setText("");
	}

	/**
	 * Комманда для закрытия текущего фрейма
	 */
	public void closeFrame() {
		// The saved card is forgotten on every call, but the teardown below runs only once until
		// executeFrame is called again.
		log(Log.DEBUG, "closeFrame called");
		userHasCard = false;
		cardValue = null;
		if (!closedFrame) {
			hideKeyboard();
			if (eventHandler != null) {
				eventHandler.onCloseFrame();
			}
			// Removes every child of displayLayout, not only the form.
			displayLayout.removeAllViews();
			inflatedForm = null;
			closedFrame = true;
		}
	}

	/**
	 * The overlay view is assigned by executeFrame, so this needs a built form; false uses GONE,
	 * so the overlay takes no space.
	 */
	public void showLoading(boolean show) {
		if (show) {
			loadingFrameLayout.setVisibility(View.VISIBLE);
		} else {
			loadingFrameLayout.setVisibility(View.GONE);
		}
	}

	private void hideKeyboard() {
		// hide virtual keyboard
		if (mContext != null) {
			InputMethodManager im = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the main button's window token, so a form must have been inflated; with no
			// context nothing happens.
			im.hideSoftInputFromWindow(mainButton.getWindowToken(), 0);
		}
	}

	/**
	 * Показать страницу с ошибкой *
	 * 
	 * @param errorText
	 *            ошибка
	 */

	void showError(String errorText) {
		// The error frame's "Назад" returns to whatever frame is current now.
		showError(errorText, currentFrame);
	}

	/**
	 * Показать страницу с ошибкой
	 * 
	 * @param errorText
	 *            ошибка
	 * @param prevFrameIn
	 *            куда вернуться
	 */
	void showError(String errorText, States prevFrameIn) {
		log(Log.DEBUG, String.format("error displayed: '%s'", errorText));
		hideKeyboard();
		// onClick's FAILURE branch reads prevFrame to go back; setFrame then records FAILURE as
		// the new prevFrame.
		prevFrame = prevFrameIn;
		currentFrame = States.FAILURE;
		((TextView) inflatedForm.findViewById(R.id.errorText)).setText(errorText);
		mainButton.setText("Назад");
		mainButton.setVisibility(View.VISIBLE);
		codeLinearLayout.setVisibility(View.GONE);
		successLinearLayout.setVisibility(View.GONE);
		errorLinearLayout.setVisibility(View.VISIBLE);
		retryLinearLayout.setVisibility(View.GONE);
		// INVISIBLE keeps the main block's space in the standalone layout, while GONE in embedded
		// mode removes it.
		mainLinearLayout
				.setVisibility(style == FormStyle.STANDALONE ? View.INVISIBLE : View.GONE);
	}

	/**
	 * Показать страницу с ретраем
	 *
	 * @param errorText ошибка
	 */
	private void showRetry(String errorText) {
		// Shows the ordinary error frame with START as the return target; the retry layout stays
		// hidden.
		showError(errorText, States.START);
	}

	/**
	 * Network errors notify onNetworkFailure and offer a return to START. Other errors parse the
	 * body as PaymentErrorResponse. A failed code keeps the current frame so the user can re-enter
	 * it without an onFail call, while other errors call onFail and return to START. Missing or
	 * unparseable error lists give generic messages.
	 */
	private void handlePaymentError(RetrofitError error) {
		showLoading(false);
		if (error.getKind().equals(RetrofitError.Kind.NETWORK)) {
			log(Log.DEBUG, "handlePaymentError: network error");
			if (eventHandler != null) {
				eventHandler.onNetworkFailure();
			}
			showRetry("Ошибка интернет соединения");
		} else {
			try {
				PaymentErrorResponse result = (PaymentErrorResponse) error
						.getBodyAs(PaymentErrorResponse.class);
				if (result != null && result.errors != null && !result.errors.isEmpty()) {
					log(Log.DEBUG, String.format("handlePaymentError: errors = %s", result.errors));
					if (result.isCodeFailed()) {
						showError(Errors.getUserErrors(result.errors));
					} else {
						if (eventHandler != null) {
							eventHandler.onFail(Errors.getUserErrors(result.errors),
									Errors.errorNeedsNewTransactionID(result.errors));
						}
						showError(Errors.getUserErrors(result.errors), States.START);
					}
				} else {
					log(Log.WARN, "handlePaymentError: no errorCodes");
					showError("Неизвестная ошибка", States.START);
					if (eventHandler != null) {
						eventHandler.onFail("Неизвестная ошибка", false);
					}
				}
			} catch (RuntimeException e) {
				log(Log.WARN, "handlePaymentError: can't parse server response");
				showError("Неизвестный ответ от сервера", States.START);
				if (eventHandler != null) {
					eventHandler.onFail("Неизвестный ответ от сервера", false);
				}
			}
		}
	}

	private void nextStep() {
		// With a fixed phone, phoneValue was already set in executeFrame and the disabled field is
		// not re-read.
		if (phone == null)
			phoneValue = phoneEditText.getText().toString().replaceAll("[^\\d]", "");
		cardValue = cardEditText.getText().toString().replaceAll("[^\\d]", "");
		String expire = expireEditText.getText().toString().replaceAll("[^\\d]", "");
		String cvvValue = cvvEditText.getText().toString().replaceAll("[^\\d]", "");
		String codeValue = codeEditText.getText().toString().replaceAll("[^\\d]", "");
		// phone
		if (phoneValue.length() != 11) {
			showError("Поле телефон не заполнено");
		} else {
			// code
			String code1 = "", code2 = "", code3 = "", code4 = "";
			boolean smsCodeMode = false;
			if (currentFrame == States.CODE) {
				// In the CODE frame the four digits are sent as four separate one-character
				// values; in START they stay empty strings.
				if (codeValue.length() != 4) {
					showError("Введите код");
					return;
				} else {
					code1 = Character.toString(codeValue.charAt(0));
					code2 = Character.toString(codeValue.charAt(1));
					code3 = Character.toString(codeValue.charAt(2));
					code4 = Character.toString(codeValue.charAt(3));
					smsCodeMode = true;
				}
			}
			// With no network only an error is shown and no request is sent.
			if (!hasConnection()) {
				showError("Отсутствует интернет соединение");
			} else {
				showLoading(true);
				log(Log.DEBUG, "payment request sent");
				// In the CODE frame the request carries only the key, transaction id, SMS flag,
				// saved-card flag and code digits; price, descriptions, hash, phone and email are
				// null. With a saved card the card number, expiry and CVV are null in every frame.
				getApi().payment(
						new PaymentRequest(
								apiKey,
								transactionID,
								currentFrame == States.CODE ? null : String.valueOf(price),
								currentFrame == States.CODE ? null : fullDescription,
								currentFrame == States.CODE ? null : userDescription,
								currentFrame == States.CODE ? null : Utils.generateHashSum(secretKey, price),
								smsCodeMode,
								currentFrame == States.CODE ? null : phoneValue,
								userHasCard,
								currentFrame == States.CODE || userHasCard ? null : cardValue,
								currentFrame == States.CODE || userHasCard ? null : expire,
								currentFrame == States.CODE || userHasCard ? null : cvvValue,
								code1, code2, code3, code4, currentFrame == States.CODE ? null : email),
								getResponseHandler());
			}
		}
	}

	/**
	 * Shared by payment and resumeTransaction, so both lead to the same frames, 3DS screen or
	 * errors.
	 */
	private Callback<PaymentResponse> getResponseHandler() {
		return new Callback<PaymentResponse>() {
			@Override
			public void success(PaymentResponse result, Response response) {
				showLoading(false);
				// A 3DS result opens Norroren3dsActivity. A non-empty redirect takes priority over
				// the acsUrl, paReq, MD and termUrl form.
				if (result.is3ds()) {
					if (!TextUtils.isEmpty(result.redirect)) {
						log(Log.DEBUG, "payment request: redirect");
						Intent intent = Norroren3dsActivity.getStartIntent(mContext,
								result.redirect, null, null, null);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else {
						log(Log.DEBUG, "payment request: should 3DS");
						Intent intent = Norroren3dsActivity.getStartIntent(mContext,
								result.acsUrl, result.paReq, result.MD, result.termUrl);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				} else if (result.isSmsCode()) {
					log(Log.DEBUG, "payment request: Sms code sent");
					setFrame(States.CODE);
				} else if (result.isSuccess()) {
					log(Log.DEBUG, "payment request: success");
					setFrame(States.SUCCESS);
				} else if (result.isFailure()) {
					log(Log.DEBUG, String.format("payment request: failed with errors = %s", result.errors));
					// Returns to START and tells the handler, through errorNeedsNewTransactionID,
					// whether the errors call for a new transaction id.
					showError(result.getUserErrors(), States.START);
					if (eventHandler != null) {
						eventHandler.onFail(result.getUserErrors(), Errors.errorNeedsNewTransactionID(result.errors));
					}
				} else {
					// Any state that is not 3DS, SMS code, success or failure is reported as an
					// unknown error.
					log(Log.WARN, String.format("payment request: unknown response state '%s'", result.state));
					showError("Неизвестная ошибка", States.START);
					if (eventHandler != null) {
						eventHandler.onFail("Неизвестная ошибка", false);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// The status code is logged only when a response exists; network errors have none.
				log(Log.WARN, "payment request: failed"
					+ (error.getResponse() == null ? "" : String.format(" with code %s", error.getResponse().getStatus())));
				handlePaymentError(error);
			}
		};
	}

	/**
	 * Установить для фрейма параметры того или иного состояния
	 *
	 * @param frameState
	 *            фрейм
	 */
	void setFrame(States frameState) {
		// prevFrame is always updated, even for FAILURE or RETRY, which fall to the empty default
		// branch.
		prevFrame = currentFrame;
		currentFrame = frameState;
		switch (frameState) {
		case START:
			codeLinearLayout.setVisibility(View.GONE);
			successLinearLayout.setVisibility(View.GONE);
			errorLinearLayout.setVisibility(View.GONE);
			retryLinearLayout.setVisibility(View.GONE);
			mainButton.setText("Оплатить");
			mainButton.setVisibility(View.VISIBLE);
			mainLinearLayout.setVisibility(View.VISIBLE);
			break;
		case CODE:
			successLinearLayout.setVisibility(View.GONE);
			errorLinearLayout.setVisibility(View.GONE);
			retryLinearLayout.setVisibility(View.GONE);
			mainLinearLayout.setVisibility(View.GONE);
			codeLinearLayout.setVisibility(View.VISIBLE);
			mainButton.setText("Подтвердить");
			mainButton.setVisibility(View.VISIBLE);
			break;
		case SUCCESS:
			hideKeyboard();
			errorLinearLayout.setVisibility(View.GONE);
			retryLinearLayout.setVisibility(View.GONE);
			mainLinearLayout.setVisibility(View.GONE);
			codeLinearLayout.setVisibility(View.GONE);
			mainButton.setText("Закрыть");
			mainButton.setVisibility(View.VISIBLE);
			successLinearLayout.setVisibility(View.VISIBLE);
			// onSuccess fires every time the SUCCESS frame is set.
			if (eventHandler != null) {
				eventHandler.onSuccess();
			}
			break;
		default:
			break;
		}
		// Scrolls to the top so the newly shown block is in view.
		contentScroll.scrollTo(0, 0);
	}

	/**
	 * Обработчик события нажатия на кнопку "Back"
	 * 
	 * @return true если событие было погашено
	 */
	public boolean onBackPressed() {
		// The back key is consumed only in FAILURE, CODE or RETRY. After START then CODE,
		// prevFrame is START, so back returns to START; after an error in CODE, prevFrame is CODE,
		// so the code is cleared and CODE is shown again. In any other frame it returns false so
		// the host can handle the key.
		if (currentFrame == States.FAILURE || currentFrame == States.CODE || currentFrame == States.RETRY) {
			if (prevFrame == States.CODE) {
				codeEditText.setText("");
				setFrame(States.CODE);
			} else {
				setFrame(States.START);
			}
			return true;
		}
		return false;
	}

	private NorrorenApi getApi() {
		// Built lazily with Retrofit logging off and cached until executeFrame drops it.
		if (norrorenApi == null) {
			RestAdapter adapter = new RestAdapter.Builder().setEndpoint(serviceHost)
					.setLogLevel(RestAdapter.LogLevel.NONE).build();
			norrorenApi = adapter.create(NorrorenApi.class);
		}
		return norrorenApi;
	}

	/**
	 * Команда на исполнение
	 */
	public void executeFrame() {
		log(Log.DEBUG, "executeFrame called");
		if (serverType == ServerType.RELEASE) {
			// The host can be overridden by a system property; otherwise the default for the
			// chosen server type is used.
			serviceHost = System.getProperty("dalvoto.norroren.url", "https://norroren.ru");
		} else if (serverType == ServerType.DEBUG) {
			serviceHost = System.getProperty("dalvoto.norroren.test.url", "https://testgate.norroren.ru");
		}
		// Drops the cached proxy so the next getApi uses the host chosen above.
		norrorenApi = null;
		mContext = displayLayout.getContext();
		if (style == FormStyle.STANDALONE) {
			// Inflated without attaching; the form is added to displayLayout only after all wiring
			// is done.
			inflatedForm = LayoutInflater.from(mContext).inflate(R.layout.form_main_standalone, displayLayout, false);
			// Only the standalone layout has a close button.
			View btnClose = inflatedForm.findViewById(R.id.closeImageView);
			btnClose.setOnClickListener(this);
		} else {
			inflatedForm = LayoutInflater.from(mContext).inflate(R.layout.form_main_embedded, displayLayout, false);
		}
		phoneEditText = (MaskedEditText) inflatedForm.findViewById(R.id.phoneEditText);
		phoneEditText.setCharVisualization('_');
		inflatedForm.findViewById(R.id.ivPhoneInfo).setOnClickListener(this);
		cardEditText = (MaskedEditText) inflatedForm.findViewById(R.id.cardEditText);
		expireEditText = (MaskedEditText) inflatedForm.findViewById(R.id.expireEditText);
		cvvEditText = (MaskedEditText) inflatedForm.findViewById(R.id.cvvEditText);
		codeEditText = (EditText) inflatedForm.findViewById(R.id.codeEditText);
		mainButton = (TextView) inflatedForm.findViewById(R.id.mainButton);
		cardImageView = (ImageView) inflatedForm.findViewById(R.id.cardImageView);
		findedCardLinearLayout = (LinearLayout) inflatedForm.findViewById(R.id.findedCardLinearLayout);
		mainLinearLayout = (LinearLayout) inflatedForm.findViewById(R.id.mainLinearLayout);
		codeLinearLayout = (LinearLayout) inflatedForm.findViewById(R.id.codeLinearLayout);
		successLinearLayout = (LinearLayout) inflatedForm.findViewById(R.id.successLinearLayout);
		errorLinearLayout = (LinearLayout) inflatedForm.findViewById(R.id.errorLinearLayout);
		retryLinearLayout = (LinearLayout) inflatedForm.findViewById(R.id.retryLinearLayout);
		loadingFrameLayout = (FrameLayout) inflatedForm.findViewById(R.id.loadingFrameLayout);
		tvInvoice = (TextView) successLinearLayout.findViewById(R.id.tvInvoice);
		tvInvoice.setOnClickListener(this);
		contentScroll = (ScrollView) inflatedForm.findViewById(R.id.contentScroll);
		((TextView) inflatedForm.findViewById(R.id.merchandise)).setText(userDescription.toUpperCase());

		// The merchandise line above upper-cases userDescription, so setUserDescription must have
		// been given a non-null value before executeFrame.
		TextView amountText = (TextView) inflatedForm.findViewById(R.id.amountText);

		String spannedAmountText = Utils.priceToString(price) + "₽";
		Typeface roubleSupportedTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/rouble2.ttf");
		SpannableStringBuilder roubleResultSpan = new SpannableStringBuilder(spannedAmountText);
		// Whatever Utils.priceToString returns, only the '₽' characters get a span, drawing them
		// with the bundled rouble font.
		for (int i = 0; i < roubleResultSpan.length(); i++) {
			if (roubleResultSpan.charAt(i) == '₽')
			{
				TypefaceSpan2 roubleTypefaceSpan = new TypefaceSpan2(roubleSupportedTypeface);
				roubleResultSpan.setSpan(roubleTypefaceSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		amountText.setText(roubleResultSpan);

		// The phone text is set before the phone watcher and focus listener are added, so this
		// setText does not reach them, and the lookup starts at once.
		if (phone != null) {
			phoneValue = phone.replaceAll("[^\\d]", "");
			phoneEditText.setText(phoneValue);
			phoneEditText.setEnabled(false);
			cardExistsCheck();
		}
		phoneEditText.setOnFocusChangeListener(this);
		cardEditText.setOnFocusChangeListener(this);
		expireEditText.setOnFocusChangeListener(this);
		cvvEditText.setOnFocusChangeListener(this);
		mainButton.setOnClickListener(this);
		cardEditText.addTextChangedListener(new CardNumberWatcher());
		expireEditText.addTextChangedListener(new ExpireTextWatcher());
		cvvEditText.addTextChangedListener(new CvvTextWatcher());
		phoneEditText.addTextChangedListener(new PhoneNumberTextWatcher());
		inflatedForm.findViewById(R.id.ivCamera).setOnClickListener(this);
		// Lets closeFrame tear down this new form, which starts in START.
		closedFrame = false;
		currentFrame = States.START;
		// The form is attached last, after every view and listener is set up.
		displayLayout.addView(inflatedForm);
		// onStartFrame fires after the form has been added to the layout.
		if (eventHandler != null) {
			eventHandler.onStartFrame();
		}
	}

	/**
	 * Можно вызвать, если вернулись на активити с созданной формой и нужно
	 * восстановить ее состояние
	 */
	public void resumeFrame() {
		log(Log.DEBUG, "resumeFrame called");
		// Suppression is needed only when a saved card is shown; otherwise the flag stays false
		// and the watchers run normally.
		isRestoringHasCard = userHasCard;
		((ViewGroup) inflatedForm.getParent()).removeView(inflatedForm);
		displayLayout.addView(inflatedForm);
		if (isRestoringHasCard) {
			// Reset the flag only after the pending text change events have been handled
			phoneEditText.post(new Runnable() {
				@Override
				public void run() {
					isRestoringHasCard = false;
				}
			});
		}
	}

	/**
	 * Возобновить незавершеную транзакцию
	 */
	public void resumeTransaction() {
		// Uses the same response handler as payment, so the result can lead to any frame, a 3DS
		// screen or an error.
		log(Log.DEBUG, String.format("resuming transaction with id = '%s'", transactionID));
		getApi().resume(new ResumeRequest(apiKey, transactionID), getResponseHandler());
	}

	/**
	 * Возвращает ссылку на инвойс о покупке
	 * 
	 * @return ссылка или null, если идентификатор транзакции пуст
	 */
	private String getInvoiceUrl() {
		// The id is Base64-encoded and then URI-encoded, e.g. "abc" becomes "YWJj"; an empty id
		// gives a null URL.
		String id = encodeParam(transactionID);
		return !TextUtils.isEmpty(id) ? serviceHost + "/invoice/?transaction="
				+ id : null;
	}

	/**
	 * Конвертирует из UTF-16 в UTF-8 и переводит в Base64
	 * 
	 * @param param
	 *            строка
	 * @return строка в Base64 или null
	 */
	private String encodeParam(String param) {
		if (!TextUtils.isEmpty(param)) {
			try {
				// NO_WRAP keeps line breaks out of the Base64 text, and Uri.encode escapes
				// characters such as '=' padding for use in the query.
				return Uri.encode(Base64.encodeToString(param.getBytes("UTF-8"), Base64.NO_WRAP));
			} catch (UnsupportedEncodingException e) {

			}
		}
		return null;
	}

	/**
	 * Установить данные карты, при этом будет произведена валидация каждого
	 * заполненного поля отдельно и установлен текст ошибки
	 * 
	 * @param cardData
	 *            номер карты
	 * @param expireData
	 *            срок действия
	 * @param cvvData
	 *            код
	 */
	public void setCardData(String cardData, String expireData, String cvvData) {
		// Drops any saved card and restores digit-only fields before writing the new values, so
		// the masks cannot reject digits.
		userHasCard = false;
		clearCardFields();
		changeCardEditsViewState();
		cardEditText.setText(cardData);
		expireEditText.setText(expireData);
		cvvEditText.setText(cvvData);
		// Only non-empty arguments are validated, so an empty value leaves its field without an
		// error.
		if (!TextUtils.isEmpty(cardData))
			validateCardNumber();
		if (!TextUtils.isEmpty(expireData))
			validateCardExpire();
		if (!TextUtils.isEmpty(cvvData))
			validateCardCvv();
	}

	private void log(int priority, String message) {
		// Without a logger, logging does nothing.
		if (logger != null) {
			logger.log(priority, message);
		}
	}

	private boolean validateCode() {
		boolean result = true;
		// Counts raw characters; nextStep also strips non-digits and requires four, so both checks
		// must pass.
		if (codeEditText.getText().toString().length() != 4) {
			codeEditText.setError("Неверный код подтверждения");
			result = false;
		} else {
			codeEditText.setError(null);
		}
		return result;
	}

	private boolean validatePhone() {
		boolean result = true;
		String rawPhone = phoneEditText.getText().toString().replaceAll("[^\\d]", "");
		// Requires exactly 11 digits starting with 7; any mask characters are stripped first.
		if (rawPhone.length() != 11 || !rawPhone.startsWith("7")) {
			phoneEditText.setError("Неверный номер телефона");
			result = false;
		} else {
			phoneEditText.setError(null);
		}
		return result;
	}

	private boolean validateCardPhone() {
		// All four checks run without short-circuiting, so every invalid field shows its error at
		// once.
		boolean resultPhone = validatePhone();
		boolean resultNumber = validateCardNumber();
		boolean resultExpire = validateCardExpire();
		boolean resultCvv = validateCardCvv();
		return resultPhone && resultNumber && resultExpire && resultCvv;
	}

	private boolean validateCardNumber() {
		boolean result = true;
		// With a saved card, this field holds the mask, so it is not checked and any error is
		// cleared.
		if (userHasCard) {
			cardEditText.setError(null);
		} else {
			String cardData = cardEditText.getText().toString().replaceAll("[^\\d]", "");
			// Needs at least 16 digits and a passing Luhn checksum.
			if (cardData.length() < 16 || !Utils.checkLuhn(cardData)) {
				cardEditText.setError("Неверный номер карты");
				result = false;
			} else {
				cardEditText.setError(null);
			}
		}
		return result;
	}

	private boolean validateCardCvv() {
		boolean result = true;
		if (userHasCard) {
			cvvEditText.setError(null);
		} else {
			String cvvData = cvvEditText.getText().toString().replaceAll("[^\\d]", "");
			// Needs exactly 3 digits.
			if (cvvData.length() != 3) {
				cvvEditText.setError("Неверный код");
				result = false;
			} else {
				cvvEditText.setError(null);
			}
		}
		return result;
	}

	private boolean validateCardExpire() {
		boolean result = true;
		if (userHasCard) {
			expireEditText.setError(null);
		} else {
			String data = expireEditText.getText().toString().replaceAll("[^\\d]", "");
			// Expects MMYY as four digits; a month such as 00 or 13 fails before the date check,
			// and a valid month with its two-digit year goes to checkExpireDate.
			if (data.length() == 4) {
				int month = Integer.parseInt(data.substring(0, 2));
				if (month < 1 || month > 12) {
					expireEditText.setError("Неверный срок действия");
					result = false;
				} else {
					int year = Integer.parseInt(data.substring(2));
					if (!checkExpireDate(month, year)) {
						expireEditText.setError("Истекший срок действия");
						result = false;
					}
				}
			} else {
				expireEditText.setError("Неверный срок действия");
				result = false;
			}
		}
		return result;
	}


	/**
	 * Сбрасывает найденную карту при изменении номера телефона
	 */
	private class PhoneNumberTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Any phone edit while a saved card is shown drops the card, since it was found for
			// the old number; edits during resumeFrame are ignored.
			if (!isRestoringHasCard) {
				if (userHasCard) {
					userHasCard = false;
					clearCardFields();
					changeCardEditsViewState();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	private class CvvTextWatcher implements TextWatcher {
		/**
		 * Set by a change that leaves the CVV different from the mask; the next change then drops
		 * the saved card.
		 */
		private boolean maskEdited = false;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!isRestoringHasCard) {
				// The first non-mask text only arms maskEdited; the following change clears the
				// fields. The setText calls inside clearCardFields find userHasCard already false
				// and do nothing here.
				if (maskEdited) {
					maskEdited = false;
					userHasCard = false;
					clearCardFields();
					changeCardEditsViewState();
				} else {
					if (userHasCard) {
						if (!s.toString().trim().equals("***")) {
							maskEdited = true;
						}
					}
				}
			}
		}

	}

	private class ExpireTextWatcher implements TextWatcher {
		private boolean maskEdited = false;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!isRestoringHasCard) {
				if (maskEdited) {
					maskEdited = false;
					userHasCard = false;
					clearCardFields();
					changeCardEditsViewState();
				} else {
					if (userHasCard) {
						// Either spelling of the expiry mask counts as untouched, since the mask
						// text may be shown with or without the slash.
						if (!s.toString().trim().equals("**/**") && !s.toString().trim().equals("****")) {
							maskEdited = true;
						}
					}
				}
			}
		}

	}

	private class CardNumberWatcher implements TextWatcher {
		private boolean maskEdited = false;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!isRestoringHasCard) {
				// Recomputed on every change, so with the mask "************2275" cardValue stays
				// "2275".
				cardValue = s.toString().replaceAll("[^\\d]", "");
				if (cardValue.length() != 0) {
					// The icon follows the first raw character, so a masked number starting with
					// '*' hides it; a leading '4' or '5' shows the matching icon.
					if (s.charAt(0) == '4') {
						cardImageView.setImageResource(R.drawable.visa);
						cardImageView.setVisibility(View.VISIBLE);
					} else if (s.charAt(0) == '5') {
						cardImageView.setImageResource(R.drawable.master);
						cardImageView.setVisibility(View.VISIBLE);
					} else {
						cardImageView.setVisibility(View.GONE);
					}
					// The Luhn error appears only once 16 or more digits are present; shorter
					// input only refreshes the background.
					if (cardValue.length() >= 16 && !Utils.checkLuhn(cardValue)) {
						cardEditText.setError("Неверный номер карты");
					} else {
						if (userHasCard) {
							findedCardLinearLayout.setBackgroundResource(R.drawable.bg_edittext_green);
						} else {
							findedCardLinearLayout.setBackgroundResource(R.drawable.bg_edittext);
						}
					}
				} else {
					cardImageView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!isRestoringHasCard) {
				if (userHasCard) {
                    // Same two-step rule as the other watchers: text that no longer matches
                    // CLEAR_PATTERN arms maskEdited, and the next change drops the saved card and
                    // clears the fields.
                    if (maskEdited) {
                        userHasCard = false;
                        clearCardFields();
                        changeCardEditsViewState();
                        maskEdited = false;
                    } else {
                        // Spaces are removed before matching, so a mask shown in groups still
                        // matches the twelve asterisks and four digits.
                        String noSpacesCard = s.toString().replace(" ", "");
                        if (!CLEAR_PATTERN.matcher(noSpacesCard).matches()) {
                            maskEdited = true;
                        }
                    }
				}
			}
		}
	}
}
