/* Stand-in for the native wallet core library (libTrustWalletCore.so), written for this project: empty, so System.loadLibrary succeeds; the Java side lives in stubs/walletcore. */
