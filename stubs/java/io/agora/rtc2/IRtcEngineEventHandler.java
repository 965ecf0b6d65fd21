package io.agora.rtc2;

/**
 * Stand-in for the Agora RTC SDK (native engine, cannot run here): receives engine events. The
 * stand-in engine raises none.
 */
public abstract class IRtcEngineEventHandler {
}
