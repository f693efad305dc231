package app.billing.purchase;

// Tag type taken by the PurchaseAsyncTask.DismissProgressRunnable constructor.
public class EmptyMarker {
}
