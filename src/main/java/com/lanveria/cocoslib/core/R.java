package com.lanveria.cocoslib.core;

public final class R {
}
