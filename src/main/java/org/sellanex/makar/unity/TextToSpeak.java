/*
 * Wraps one lazily created Android TextToSpeech engine behind static methods, so callers need no
 * reference to it. Setup must run first, after UnityARPlayerActivity has stored its static self
 * reference. Before Setup and after Dispose, every static call returns without effect, and Speak
 * returns false. Dispose shuts the engine down and clears the instance, so a later Setup builds a
 * new one.
 */
package org.sellanex.makar.unity;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TextToSpeak implements TextToSpeech.OnInitListener
{
    private final float defaultPitch = 1.0f;
    private final float defaultSpeechRate = 1.0f;
    private final Locale defaultLocale = Locale.US;

    private static final String TAG = "NativeTextToSpeech";

    private TextToSpeech textToSpeech;
    private Locale locale = Locale.TAIWAN;

    private static TextToSpeak INSTANCE;

    /**
     * The engine starts asynchronously and reports back through onInit. Pitch and rate are applied
     * right away here, but the locale is applied only once init succeeds.
     */
    private TextToSpeak(Context context)
    {
        textToSpeech = new TextToSpeech(context,this);
        SetSpeechParams(defaultPitch, defaultSpeechRate);
    }

    public static void Setup()
    {
        // With no activity there is no context, so setup is skipped and the instance stays null.
        if(UnityARPlayerActivity.unityARPlayerActivity == null) {
            return;
        }

        if(INSTANCE == null)
        {
            INSTANCE = new TextToSpeak(UnityARPlayerActivity.unityARPlayerActivity.getApplicationContext());
        }
    }

    public static void Dispose()
    {
        if(INSTANCE == null) {
            return;
        }

        INSTANCE.Shutdown();
        INSTANCE = null;
    }

    public static void SetLocaleCode(String localeCode)
    {
        if(INSTANCE == null) {
            return;
        }

        INSTANCE.SetLanguage(localeCode);
    }

    public static void SetParams(float pitch, float speed)
    {
        if(INSTANCE == null) {
            return;
        }

        INSTANCE.SetSpeechParams(pitch, speed);
    }

    public static boolean Speak(String message)
    {
        if(INSTANCE == null) {
            return false;
        }

        return INSTANCE.TextToSpeech(message);
    }

    public static void Stop()
    {
        if(INSTANCE == null) {
            return;
        }

        INSTANCE.SpeechStop();
    }

    /**
     * Codes outside the five listed fall back to US English, so "fr-FR" becomes Locale.US. The
     * code must be non-null, because a switch on a null String throws.
     */
    private void SetLanguage(String localeCode)
    {
        Locale _locale = defaultLocale;

        switch (localeCode){
            case "zh-TW" :
                _locale = Locale.TAIWAN;
                break;
            case "zh-CN" :
                _locale = Locale.CHINA;
                break;
            case "ja-JP" :
                _locale = Locale.JAPAN;
                break;
            case "ko-KR" :
                _locale = Locale.KOREA;
                break;
            case "en-US" :
                _locale = Locale.US;
                break;
        }

        locale = _locale;
        textToSpeech.setLanguage(_locale);
    }

    private void SetSpeechParams(float pitch, float speed)
    {
        textToSpeech.setPitch(pitch);
        textToSpeech.setSpeechRate(speed);
    }

    private boolean TextToSpeech(String message)
    {
        //TextToSpeech.QUEUE_FLUSH : 如果說話有前一句還沒說完，直接停止前句開始讀下一句
        //TextToSpeech.QUEUE_ADD : 如果說話有前一句還沒說完，把下一句放入快取開始排隊
        // This returns true only when the utterance was queued. The utterance id is empty.
        return textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null, "") == TextToSpeech.SUCCESS;
    }

    private void SpeechStop()
    {
        textToSpeech.stop();
    }

    private void Shutdown()
    {
        textToSpeech.shutdown();
    }

    @Override
    public void onInit(int status)
    {
        // If init fails, no locale is applied to the engine here.
        if(status != TextToSpeech.SUCCESS){ return;}

        // Init applies the locale chosen so far, Taiwan until SetLanguage runs. It falls back to US
        // when voice data is missing or unsupported.
        int result = textToSpeech.setLanguage(locale);

        if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
        {
            textToSpeech.setLanguage(defaultLocale);
        }
    }
}
