package com.fenlerel.converter;

import com.fenlerel.fc_common.converter.ConverterActivity;

import app.billing.credit.ConversionCredits;

/**
 * The file converter screen when conversions are paid with credits: ConversionCredits tells it
 * when the credit count was loaded or changed (the convert button is updated) and, after a credit
 * purchase, goes on with the conversion or the file pick.
 */
public class FcConverterActivity extends ConverterActivity implements ConversionCredits.CreditsListener {
}
