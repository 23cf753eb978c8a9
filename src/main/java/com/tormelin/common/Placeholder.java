package com.tormelin.common;

public class Placeholder {
}
