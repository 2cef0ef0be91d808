/*
 * Static entry point for stat logging. The three register methods obtain the pay, register and
 * login subjects and attach one singleton observer per state constant, and the three set methods
 * forward an event to the matching subject. Each register method must run before its set method,
 * because the subject fields start null.
 */
package com.qualelio.android.stat;

import com.qualelio.android.pay.Constant;

public class StateSubject {
	
	public static PayStateSubject payStateSubject = null;
	public static RegisterStateSubject registerStateSubject = null;
	public static LoginStateSubject loginStateSubject = null;

	private static SuccessLoginObserver successLoginObserver = null;
	private static FailLoginObserver failLoginObserver = null;
	private static PhoneRegisterObserver phoneRegisterObserver = null;
	private static SelfRegisterObserver selfRegisterObserver = null;
	private static SuccessRegisterObserver successRegisterObserver = null;
	private static FailRegisterObserver failRegisterObserver = null;
	private static BeginPayObserver beginPayObserver = null;
	private static SuccessPayObserver successPayObserver = null;
	private static FailPayObserver failPayObserver = null;
	private static CancelPayObserver cancelPayObserver = null;
	private static EnterQualelioPayObserver enterQualelioPayObserver = null;
	private static BeginLoginObserver beginLoginObserver = null;

	/**
	 * Registers the begin, success, fail, cancel and Qualelio-pay observers under their Constant
	 * ids. Because the observers are singletons, a second call reuses them and registers nothing
	 * new.
	 */
	public static void registerPayObserver() {
		if (payStateSubject == null) {
			payStateSubject = PayStateSubject.getPaySubjectInstance();
		}
		beginPayObserver = BeginPayObserver.getInstanceObserver(
				Constant.QUALELIO_BEGIN_PAY_STATE, payStateSubject);
		successPayObserver = SuccessPayObserver.getInstanceObserver(
				Constant.QUALELIO_SUCCESS_PAY_STATE, payStateSubject);
		failPayObserver = FailPayObserver.getInstanceObserver(
				Constant.QUALELIO_FAIL_PAY_STATE, payStateSubject);
		cancelPayObserver = CancelPayObserver.getInstanceObserver(
				Constant.QUALELIO_CANCEL_PAY_STATE, payStateSubject);
		enterQualelioPayObserver = EnterQualelioPayObserver.getInstanceObserver(
				Constant.QUALELIO_USE_QUALELIO_PAY_STATE, payStateSubject);
	}

	/**
	 * Same pattern for registration events: phone, self-defined, success and fail observers, each
	 * under its Constant id on the register subject.
	 */
	public static void registerRegisterObserver() {
		if (registerStateSubject == null) {
			registerStateSubject = RegisterStateSubject
					.getRegisterSubjectInstance();
		}
		phoneRegisterObserver = PhoneRegisterObserver.getInstanceObserver(
				Constant.QUALELIO_REGISTER_BY_PHONE, registerStateSubject);
		selfRegisterObserver = SelfRegisterObserver.getInstanceObserver(
				Constant.QUALELIO_REGISTER_BY_SELFDEFINE, registerStateSubject);
		successRegisterObserver = SuccessRegisterObserver.getInstanceObserver(
				Constant.QUALELIO_REGISTER_SUCCESS, registerStateSubject);
		failRegisterObserver = FailRegisterObserver.getInstanceObserver(
				Constant.QUALELIO_REGISTER_FAIL, registerStateSubject);
	}

	/**
	 * Attaches the success, fail and begin login observers to the login subject.
	 */
	public static void registerLoginObserver() {
		if (loginStateSubject == null) {
			loginStateSubject = LoginStateSubject.getLoginSubjectInstance();
		}
		successLoginObserver = SuccessLoginObserver.getInstanceObserver(
				Constant.QUALELIO_LOGIN_SUCCESS, loginStateSubject);
		failLoginObserver = FailLoginObserver.getInstanceObserver(
				Constant.QUALELIO_LOGIN_FAIL, loginStateSubject);
		beginLoginObserver=BeginLoginObserver.getInstanceObserver(Constant.QUALELIO_BEGIN_LOGIN,loginStateSubject);
	}

	public static void setRegisterState(int state, String appName,
			String GameId, String uid) {
		registerStateSubject.setState(state, appName, GameId, uid);
	}

	/**
	 * Example: after registerPayObserver, setPayState(Constant.QUALELIO_FAIL_PAY_STATE, appName,
	 * GameId, uid) reaches FailPayObserver, whose PayState builds and sends the request. An id
	 * with no observer sends nothing, and calling before registration throws NullPointerException.
	 */
	public static void setPayState(int state, String appName, String GameId,
			String uid) {
		payStateSubject.setState(state, appName, GameId, uid);
	}

	public static void setLoginState(int state, String appName, String GameId,
			String uid) {
		loginStateSubject.setState(state, appName, GameId, uid);
	}
}
