/*
 * Spring AOP after-returning advice that writes one info line to the shared log4j logger for each
 * advised call that returns normally. The line gives the target's class name, the method name,
 * each parameter type with its argument value, and the returned value.
 */
package com.veldelin.payment.service.impl;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.springframework.aop.AfterReturningAdvice;

public class InvokeMethodAfterReturningAdviceLog implements AfterReturningAdvice {

	private static Logger logger = Logger.getLogger("ableskypayment");
	@Override
	public void afterReturning(Object returnValue, Method method,
			Object[] params, Object target) throws Throwable {
		try {
			StringBuffer message = new StringBuffer(target.getClass().getName());
			message.append(".").append(method.getName()).append("(");
			Class[] paramTypes = method.getParameterTypes();
			
			if(paramTypes!=null){
				for(int i=0; i<paramTypes.length; i++) {
					message.append(paramTypes[i]).append(" ").append(params[i]).append(", ");
				}
			}
			
			if(paramTypes!=null&&paramTypes.length>0) {
				// Replaces the trailing ", " left by the loop with the closing parenthesis. For
				// example, one String argument "a" gives "(class java.lang.String a)", and a
				// no-argument method gives "()".
				message.replace(message.length()-2, message.length(), ")");
			} else {
				message.append(")");
			}
			message.append(" return ").append(returnValue);
			
			logger.info(message);
		} catch (Exception e) {
			// Any Exception raised while building or writing the message is printed and swallowed,
			// so logging does not turn a successful call into a failed one.
			e.printStackTrace();
		}

	}

}
