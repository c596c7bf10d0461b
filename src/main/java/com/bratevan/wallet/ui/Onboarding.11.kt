package com.bratevan.wallet.ui
