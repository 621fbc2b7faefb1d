package com.veldevel.ocp.obproxyops;

public interface OdpPasswordOperator {
}
