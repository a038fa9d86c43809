package ru.quasavia.sdk.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * All output uses the "quasaVia" tag. Exceptions go at error level with the full stack trace,
 * and text goes at debug level.
 */
public class Logger {

    /*
    * Функция выводит исключения в лог.
    * */
    public static void log(Exception ex) {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));
        Log.e("quasaVia", errors.toString());
    }

    /*
    * Функция выводит текст в лог.
    * */
    public static void log(String text) {
        Log.d("quasaVia", text);
    }
}
