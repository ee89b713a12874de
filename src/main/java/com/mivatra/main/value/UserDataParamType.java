/*
 * Three constants naming user-data parameters; they hold no fields.
 */
package com.mivatra.main.value;

public enum UserDataParamType {
    FcPoint,
    RakutenPoint,
    RakutenName
}
