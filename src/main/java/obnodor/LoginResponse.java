/*
 * Immutable login result carrying an HTTP-style code, plus either an account on success or a
 * message on failure.
 */
package obnodor;

import obnodor.models.Account;

import java.util.Objects;

public class LoginResponse {
	
	private final int code;
	private final String message;
	private final Account account;
	
	private LoginResponse(int code, String message, Account account) {
		this.code = code;
		this.message = message;
		this.account = account;
	}
	
	/**
	 * Each factory enforces its shape: success requires a non-null account and has a null message;
	 * every failure requires a non-null message and has no account.
	 */
	public static LoginResponse SUCCESS(Account account) {
		return new LoginResponse(200, null, Objects.requireNonNull(account));
	}
	
	public static LoginResponse BAD_REQUEST(String message) {
		return new LoginResponse(400, Objects.requireNonNull(message), null);
	}
	
	public static LoginResponse UNAUTHORIZED(String message) {
		return new LoginResponse(401, Objects.requireNonNull(message), null);
	}
	
	public static LoginResponse NOT_FOUND(String message) {
		return new LoginResponse(404, Objects.requireNonNull(message), null);
	}
	
	public static LoginResponse INTERNAL_SERVER_ERROR(String message) {
		return new LoginResponse(500, Objects.requireNonNull(message), null);
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Only code 200 counts as success.
	 */
	public boolean isSuccess() {
		if (code == 200) {
			return true;
		}
		return false;
	}
	
	public String getMessage() {
		return message;
	}
	
	public Account getAccount() {
		return account;
	}
	
}
