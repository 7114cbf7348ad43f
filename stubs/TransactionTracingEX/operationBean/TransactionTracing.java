// Stand-in for the product's TransactionTracing: only the debug flag that this library reads.
package TransactionTracingEX.operationBean;

public class TransactionTracing {
	public static int transactionDebugFlag = 0;
}
