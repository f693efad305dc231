/*
 * Names the errors a remote call can report; CommandClient turns an answer's code field into one
 * of these constants through the JSON mapper and throws it inside an ApiException. The static
 * resolveError reduces any throwable to a string for reporting, and in tests one code against
 * several.
 */
package com.fenlerel.connect.common.io;

public enum ApiErrorCode {
	serverError,
	identityNotFound,
	wipError,
	identityAlreadyExists,
	passwordDoesNotMatch,
	identityNotValidatedYet,
	wrongValidationCode,
	identityAlreadyValidated,
	invalidValidationCode,
	invalidEmail,
	clientError,
	errorParamParsing,
	notAPublicFile,
	applicationNotFound,
	processShareFailed,
	pendingAlreadyExists,
	invalidToken,
	identityServiceNotFound,
	couldNotConvertIdTokenToWipId,
	couldNotRefreshToken,
	couldNotXchangeAccessTokenCode,
	couldNotLoadProfile,
	couldNotLoadEmail,
	tokenNotFound,
	refreshTokenFailed,
	appAccountNotFound,
	refreshTokenNotFound,
	accountNotFound,
	verificationCodeDoesNotMatch,
	validationCodeExpired,
	messageSendingError,
	tokenNotCustom,
	paymentAlreadyExists,
	paymentNotFound,
	invalidXChangeCode,
	invalidAccountSecret,
	lockedOutAfterFailedSignIns,
	pricingPlanNotFound,
	subscriptionKeyNotFound,
	subscriptionKeyAlreadyConsumed,

	//fs
	faeNotFile,
	faeNotDir,
	faeNoWriteAccess,
	faeCannotModifyShareRoot,
	faeNoReadAccess,
	faeNoOwnerAccess,
	faeEntryNotFound,
	faeRevisionNotFound,
	faeResumableUploadInitFailed,
	faeEntryLocked,
	faeEntryAlreadyExists,
	faeCannotOverrideSelf,
	faeTypeDoesNotMatch,
	faeNotImplemented,
	faeOutOfStorage,
	faeDirNotEmpty,
	faeGcsError,
	faeDriveNotFound,
	faeThumbAlreadyExists,
	faeAccessAlreadyGranted,
	faeNoAccessGranted,
    faeTooManyShares,
    faeInvalidSearchFilter,
    cannotRemoveSelfFromSub,
    accountIsMaster,
	accountIsNotMaster,
	invalidInAppItem,
	invalidNumberOfAccounts,
	invalidPayment,
	subscriptionNotFound,
	subscriptionAccountNotFoud,
	accountAlreadyPartOfSubscription,
	accountAlreadyPartOfThisSubscription,
	accountNotPartOfThisSub,
	subscriptionAlreadyExists,
	restrictionsNotValid,
    tooManyAccountsInSubscription,
    subValidityExpired,
    subscriptionAddAccountsNotFinished,

	ppAccountAlreadyExists, //PartnerPortal
	ppAccountNotFound,
	ppResellerAlreadyExists,
	ppPartnerNotFound,
	ppResellerNotFound,
	ppAccountNotMaster,
	ppResellerHasReferences,
	ppAccessDenied,
	ppTokenExpired,
	ppKeyPlanOrPeriodRestricted,
	ppInsufficientBalance,
	ppPartnerDisabled,
	ppBatchAlreadyExists,
	ppBatchNotFound,

	faeMoveCrossAccountsUnsupported,

	//groups

	groupAlreadyExists,
	groupAlreadyAMember,
	groupNotAMember,
	groupFileAlreadyShared,
	groupFileNotShared,
	groupNotFound,
	groupPersonalModificationDisabled,
	groupTooManyGroupsCreated,
	groupTooManyGroupMemberships,
	groupCannotAddNonContact,
	groupAddByNonContactDisabled,
	groupsBlockedAccount,
	groupAdminCantLeave,

	phoneWrongCountryCode,
	pendingVerification,
	expiredAccountSecret,

	couldNotDeleteNumber,

	phoneMissingCodeOrWrongFormat, tooManyResendValidationRequests, tooManyResetPasswordRequests,
	tooManyResetPasswordAttempts, resetPasswordTokenExpired, invalidResetPasswordToken,
	downloadQuotaExceeded, faeUploadCanceled, faeNoUploadPermission, faeInBin;

	/**
	 * Walks the cause chain: the first ApiException met gives its code name; otherwise the deepest
	 * non-null message wins, and an outer message is used only when nothing below yields one.
	 * Exception("outer") caused by IOException("inner") gives "inner"; a RuntimeException wrapping
	 * ApiException(faeEntryNotFound) gives "faeEntryNotFound". Null comes back when the chain
	 * holds no ApiException and no message.
	 */
	public static String resolveError(Throwable e) {
		String errorCode;
		if (e instanceof ApiException) {
			errorCode = ((ApiException) e).getApiErrorCode().name();
		} else {
			errorCode = e.getCause() == null ? null : resolveError(e.getCause());

			if (errorCode == null) {
				errorCode = e.getMessage();
			}
		}
		return errorCode;
	}

	/**
	 * True when this constant equals any argument; no arguments gives false.
	 * serverError.in(clientError, serverError) is true.
	 */
	public final boolean in(ApiErrorCode... errorCodes) {
		boolean in = false;
		for (ApiErrorCode errorCode : errorCodes) {
			if(this == errorCode) {
				in = true;
				break;
			}
		}
		return in;
	}
}
