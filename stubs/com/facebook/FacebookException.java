package com.facebook;

// Plain stand-in (Facebook login is a sign-in service, which cannot run here).

public class FacebookException extends RuntimeException {
}
