package com.lanveria.cocoslib.xinge;

public final class R {
}
