// Stand-in for the AR engine SDK: thrown by ARSession.resume() when the camera cannot be opened.
package com.huawei.hiar.exceptions;

public class ARCameraNotAvailableException extends Exception {
}
