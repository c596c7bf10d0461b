/*
 * Drives the Tron and BSC adapters and their sponsored routes through ProxyClient against a
 * StubServer seeded with starting balances. The server is started and its URL is put in the
 * client's base property before each test; both are undone after. Each test signs with keys from
 * one fixed phrase, waits for confirmation by polling, then compares balances and history.
 */
package com.bratevan.wallet.chain

import android.app.Application
import com.bratevan.stubs.server.StubServer
import com.bratevan.wallet.i18n.Txt
import com.bratevan.wallet.net.ProxyClient
import java.math.BigInteger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import wallet.core.jni.CoinType
import wallet.core.jni.HDWallet

/** The chain adapters and fee routes against the backend stand-in of stubs/server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerRoutesTest {
    /**
     * The all-"abandon" test phrase with an empty passphrase gives the same addresses on every
     * run.
     */
    private val wallet = HDWallet("abandon ".repeat(11) + "about", "")
    private fun key(chain: ChainAdapter, i: Int) = wallet.getKey(chain.coinType, chain.derivationPath(i))
    private fun address(chain: ChainAdapter, i: Int) = chain.coinType.deriveAddress(key(chain, i))
    private val tronFee = TronAdapter.network.sponsor!!.feeRecipient
    /**
     * Balances are decimal strings in the smallest unit; the Tron fee recipient starts at 1 of
     * each asset, so later checks add the quote total to ONE.
     */
    private val server = StubServer(JSONObject("""{"accounts": {
        "tron-nile": {"${address(TronAdapter, 0)}": {"native": "200000000", "usdt": "50000000"}, "$tronFee": {"native": "1", "usdt": "1"}},
        "bsc-testnet": {"${address(BscAdapter, 0)}": {"native": "1000000000000000000", "usdt": "50000000000000000000"}}}}"""), blockMs = 300)
    private val client = ProxyClient()

    @Before fun start() {
        Txt.init(RuntimeEnvironment.getApplication())
        server.start()
        System.setProperty(ProxyClient.BASE_PROPERTY, server.url)
    }

    /**
     * Clearing the property keeps this server's URL from leaking into other tests.
     */
    @After fun stop() { server.stop(); System.clearProperty(ProxyClient.BASE_PROPERTY) }

    /**
     * Up to 50 reads, 100 ms apart, which is about 5 seconds, before failing; the first non-null
     * value is returned.
     */
    private fun <T : Any> waitFor(read: () -> T?): T {
        repeat(50) { read()?.let { return it }; Thread.sleep(100) }
        throw AssertionError("timed out")
    }

    /**
     * If the final status is a failure, the cast throws and the test fails.
     */
    private fun confirmed(chain: ChainAdapter, txid: String) =
        waitFor { chain.txStatus(client, txid).takeIf { it != TxStatus.Pending } } as TxStatus.Success

    @Test fun coinSendsConfirmMoveBalancesAndAreListed() {
        // 5,000,000 is the Tron native amount and 10^17 the BSC amount, both in the smallest unit.
        for ((chain, amount) in listOf(TronAdapter to BigInteger.valueOf(5_000_000), BscAdapter to BigInteger.TEN.pow(17))) {
            val (from, to) = address(chain, 0) to address(chain, 1)
            val before = chain.fetchBalances(client, from).native
            val signed = chain.sign(client, chain.prepareTransfer(client, from, to, TxKind.NATIVE, amount), key(chain, 0))
            val txid = chain.broadcast(client, signed)
            // Broadcasting the same signed bytes again returns the same txid instead of throwing.
            assertEquals(txid, chain.broadcast(client, signed))   // a resend counts as sent
            val fee = confirmed(chain, txid).feeRaw
            // The sender loses the amount plus the fee from the status; account 1 started empty,
            // so it holds exactly the amount.
            assertEquals(before - amount - fee, chain.fetchBalances(client, from).native)
            assertEquals(amount, chain.fetchBalances(client, to).native)
            // Hashes are compared ignoring case, since history may format them differently.
            assertTrue(chain.fetchHistory(client, from).any { it.txid.equals(txid, true) && !it.incoming && it.amount == amount })
        }
    }

    @Test fun sendBeyondBalanceIsRefused() {
        // 300,000,000 is more than the 200,000,000 starting balance; Tron refuses at broadcast,
        // while BSC refuses 10^19 against 10^18 already at prepare.
        val trx = TronAdapter.prepareTransfer(client, address(TronAdapter, 0), address(TronAdapter, 1), TxKind.NATIVE, BigInteger.valueOf(300_000_000))
        assertThrows(ChainException::class.java) { TronAdapter.broadcast(client, TronAdapter.sign(client, trx, key(TronAdapter, 0))) }
        assertThrows(ChainException::class.java) {
            BscAdapter.prepareTransfer(client, address(BscAdapter, 0), address(BscAdapter, 1), TxKind.NATIVE, BigInteger.TEN.pow(19))
        }
    }

    @Test fun sponsoredRoutesMoveAmountAndFee() {
        val (from, to) = address(TronAdapter, 0) to address(TronAdapter, 1)
        val spec = TronAdapter.network.sponsor!!
        val amount = BigInteger.valueOf(2_000_000)
        val q = TronSponsor.quote(client, spec, from, to, amount)!!
        // check throws SponsorException on any mismatch; here the quote is untouched, so it
        // passes.
        TronSponsor.check(q, spec, from, to, amount)
        val s = TronSponsor.sign(client, TronAdapter.network, spec, q, key(TronAdapter, 0))
        confirmed(TronAdapter, TronSponsor.submit(client, q, s.feeTx, s.mainTx).mainId)
        // The recipient holds no native coin and receives the amount in USDT.
        assertEquals(Balances(BigInteger.ZERO, amount), TronAdapter.fetchBalances(client, to))
        // The USDT fee reaches the fee recipient: its starting 1 plus q.total.
        assertEquals(BigInteger.ONE + q.total, TronAdapter.fetchBalances(client, tronFee).usdt)

        val offer = TronSponsor.rentQuote(client, spec, from, to, amount)!!
        TronSponsor.checkRent(offer.quote, spec, from, to, amount)
        val r = TronSponsor.signRent(client, TronAdapter.network, spec, offer.quote, key(TronAdapter, 0), TronSponsor.FEE_LIMIT)
        confirmed(TronAdapter, TronSponsor.submitRent(client, offer.quote, r.payTx, r.mainTx).mainId)
        // A second transfer of the same amount by the rent route doubles the recipient's USDT.
        assertEquals(Balances(BigInteger.ZERO, amount * BigInteger.TWO), TronAdapter.fetchBalances(client, to))
        // On this route the fee recipient gains native coin, not USDT.
        assertEquals(BigInteger.ONE + offer.quote.total, TronAdapter.fetchBalances(client, tronFee).native)

        val net = BscAdapter.network
        val bspec = net.sponsor!!
        val (evmFrom, evmTo) = address(BscAdapter, 0) to address(BscAdapter, 1)
        val bq = SponsoredTransfer.quote(client, bspec, evmFrom, evmTo, BigInteger.TEN.pow(18))!!
        val v = AaVerify.verify(SponsoredTransfer.prepare(client, net, bq), bq, bspec, evmFrom, net.chainId, net.usdtContract,
            SponsoredTransfer.accountNonce(client, net, evmFrom))
        val params = SponsoredTransfer.sign(v, key(BscAdapter, 0))
        val id = SponsoredTransfer.submit(client, bspec, bq, params)!!
        // Status is polled until code 200, and the reported transaction hash must be hex.
        assertTrue(waitFor { SponsoredTransfer.status(client, bspec, id).takeIf { it.code == 200 } }.txHash!!.startsWith("0x"))
        // Submitting the same signed parameters again returns null.
        assertNull(SponsoredTransfer.submit(client, bspec, bq, params))   // already executed
        assertEquals(BigInteger.TEN.pow(18), BscAdapter.fetchBalances(client, evmTo).usdt)
        // The BSC fee recipient is not seeded, so its USDT equals exactly bq.total.
        assertEquals(bq.total, BscAdapter.fetchBalances(client, bspec.feeRecipient).usdt)
    }

    @Test fun expiredQuoteAsksForRequote() {
        // A second server with no accounts and a zero quote lifetime; the base property now points
        // to it, and @After clears it.
        val short = StubServer(JSONObject(), quoteTtlMs = 0).start()
        System.setProperty(ProxyClient.BASE_PROPERTY, short.url)
        try {
            val bspec = BscAdapter.network.sponsor!!
            val q = SponsoredTransfer.quote(client, bspec, address(BscAdapter, 0), address(BscAdapter, 1), BigInteger.ONE)!!
            // The short wait lets the quote expire, so prepare asks for a new quote.
            Thread.sleep(5)
            assertThrows(SponsoredTransfer.RequoteException::class.java) { SponsoredTransfer.prepare(client, BscAdapter.network, q) }
        } finally {
            short.stop()
        }
    }

    @Test fun tamperedQuotesAreRefused() {
        val (from, to) = address(TronAdapter, 0) to address(TronAdapter, 1)
        val spec = TronAdapter.network.sponsor!!
        val q = TronSponsor.quote(client, spec, from, to, BigInteger.ONE)!!
        // The quote's fee recipient is changed to the recipient; check refuses it, and the server
        // refuses the signed pair too.
        q.json.put("feeRecipient", to)
        assertThrows(SponsorException::class.java) { TronSponsor.check(q, spec, from, to, BigInteger.ONE) }
        val s = TronSponsor.sign(client, TronAdapter.network, spec, q, key(TronAdapter, 0))
        assertThrows(ChainException::class.java) { TronSponsor.submit(client, q, s.feeTx, s.mainTx) }

        val bspec = BscAdapter.network.sponsor!!
        val evmFrom = address(BscAdapter, 0)
        val bq = SponsoredTransfer.quote(client, bspec, evmFrom, address(BscAdapter, 1), BigInteger.ONE)!!
        val prepared = SponsoredTransfer.prepare(client, BscAdapter.network, bq)
        // The amount is changed after prepare, so the prepared operation no longer matches the
        // quote and verify throws.
        bq.json.put("amount", "2")
        assertThrows(SponsorException::class.java) {
            AaVerify.verify(prepared, bq, bspec, evmFrom, BscAdapter.network.chainId, BscAdapter.network.usdtContract, null)
        }
    }
}
