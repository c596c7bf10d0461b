/*
 * Checks the mnemonic vault under Robolectric. One vault is created, then reopened by fresh
 * MnemonicVault instances over the same context, and extended with a second phrase and a raw
 * private key. The Chinese word list and the derivation self-check are tested on their own. setUp
 * installs the in-memory key store and loads the simplified Chinese word list before each test.
 */
package com.bratevan.wallet.wallet

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bratevan.stubs.device.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VaultTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val first = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about"
    private val second = "legal winner thank year wave sausage worth useful legal winner thank yellow"
    private val pw = "pass1234"

    @Before
    fun setUp() {
        // install does nothing when its provider is already registered, so calling it before every
        // test still adds the provider only once.
        FakeAndroidKeyStore.install()
        ctx.assets.open("bip39/chinese_simplified.txt").use { ChineseMnemonic.load(it.readBytes()) }
    }

    @Test
    fun createReopenAndAppend() {
        assertFalse(MnemonicVault(ctx).exists())
        MnemonicVault(ctx).create(first, pw)
        val vault = MnemonicVault(ctx)
        assertTrue(vault.exists())
        assertEquals(first, vault.openWallets(Credential.Password(pw)).root)
        assertThrows(WrongPasswordException::class.java) { vault.openWallets(Credential.Password("pass12345")) }
        assertThrows(WrongPasswordException::class.java) { vault.appendWallet(second, "wrong") }
        // The second value is the new wallet's index: the created phrase is 0, the appended phrase
        // is 1 and the private key is 2.
        assertEquals(1, vault.appendWallet(second, pw).second)
        assertEquals(2, vault.appendPrivateKey("0x" + "11".repeat(32), pw).second)
        // An upper-cased copy of a stored phrase is still rejected as a duplicate.
        assertThrows(DuplicateWalletException::class.java) { vault.appendWallet(second.uppercase(), pw) }
        val all = MnemonicVault(ctx).openWallets(Credential.Password(pw))
        assertEquals(listOf(WalletKind.MNEMONIC, WalletKind.MNEMONIC, WalletKind.PRIVATE_KEY), all.kinds.values.toList())
        assertEquals(second, all.mnemonicOf(1))
        // The key went in with a 0x prefix and comes back as 64 hex digits without it.
        assertEquals("11".repeat(32), all.privateKeyOf(2))
    }

    @Test
    fun chinesePhraseRoundTrip() {
        val phrase = ChineseMnemonic.generate()
        // The phrase is typed without spaces, and normalize, parse and deriveAddresses must all
        // treat it as the spaced form.
        val typed = phrase.replace(" ", "")
        assertTrue(ChineseMnemonic.looksChinese(typed))
        assertEquals(phrase, WalletService.normalize(" $typed\n"))
        assertTrue(WalletService.isValidMnemonic(typed))
        assertEquals(phrase, MnemonicQrInput.parse(typed))
        assertEquals(WalletService.deriveAddresses(phrase), WalletService.deriveAddresses(typed))
        // Swapping two words of a valid phrase breaks its checksum.
        assertFalse(WalletService.isValidMnemonic("挡 点 眼 器 哥 舒 久 示 止 累 夏 便"))
        assertTrue(WalletService.isValidMnemonic("点 挡 眼 器 哥 舒 久 示 止 累 夏 便"))
        // Three words are too few for a phrase, so parse gives null.
        assertNull(MnemonicQrInput.parse("点 挡 眼"))
    }

    @Test
    fun derivationSelfCheckVectors() {
        val result = DerivationSelfCheck.run()
        assertTrue(result.lines.joinToString("\n"), result.passed)
        assertEquals(12, result.lines.size)
    }
}
